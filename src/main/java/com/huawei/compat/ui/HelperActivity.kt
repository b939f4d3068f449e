/*
 * Runs the resolution flow of an HMS Status in its own activity. startActivity stores the Status
 * in a static map under a key built from its hash code, and puts only that key and a request code
 * in the Intent. onCreate takes the Status back out, removes it and starts its resolution for
 * result. The result goes to IapBilling.onActivityResult, and then the activity finishes. A
 * missing key, a missing entry or a Status without a resolution makes it finish at once.
 */
package com.huawei.compat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.huawei.hms.support.api.client.Status
import com.hw.billing.IapBilling
import java.util.HashMap

open class HelperActivity : Activity() {
    companion object {
        private const val INTENT_EXTRA_KEY_REQUEST_CODE = "request_code"
        private const val INTENT_EXTRA_KEY_STATUS_KEY = "IAP_STATUS_KEY"

        /**
         * Holds Status objects in memory between launch and onCreate, because they travel by key
         * and not in the Intent. Two statuses with equal hash codes share a key, so the later one
         * overwrites the earlier.
         */
        private val pendingStatuses = HashMap<String,Status>()

        fun startActivity(context:Context,extras:Bundle? = null){
            context.startActivity(Intent(context,HelperActivity::class.java).apply{extras?.also{putExtras(extras)}})
        }

        fun startActivity(context:Context,status:Status,requestCode:Int){
            context.startActivity(Intent(context,HelperActivity::class.java).apply{
                putExtra(INTENT_EXTRA_KEY_REQUEST_CODE,requestCode)
                "status:${status.hashCode()}".also{
                    putExtra(INTENT_EXTRA_KEY_STATUS_KEY,it)
                    pendingStatuses[it] = status
                }
            })
        }
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        try{
            super.onCreate(savedInstanceState)
            val requestCode = intent.getIntExtra(INTENT_EXTRA_KEY_REQUEST_CODE,0)
            if(intent.hasExtra(INTENT_EXTRA_KEY_STATUS_KEY)){
                val key = intent.getStringExtra(INTENT_EXTRA_KEY_STATUS_KEY)
                val status = pendingStatuses[key]
                if(status !=null){
                    pendingStatuses.remove(key)
                    if(status.hasResolution()) status.startResolutionForResult(this,requestCode)
                    else finish()
                } else finish()
            } else finish()
        }finally{
        }
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode,resultCode,data)
        IapBilling.onActivityResult(this,requestCode,resultCode,data)
        finish()
    }
}
