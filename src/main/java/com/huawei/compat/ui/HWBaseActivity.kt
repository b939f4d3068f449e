/*
 * Provides an Activity object that can either be launched by the system or built directly around
 * an existing Context. When built around a Context, reflection fills two superclass fields: one
 * gets the application from AppContext and the other gets a main-looper Handler. Window,
 * system-service and startActivity calls then fall back to that Context or to the application.
 * When launched normally, the activity sets a translucent status bar, shows an empty View and
 * finishes as soon as it resumes. IWindow is a do-nothing Window that is returned when no real
 * window was attached.
 */
package com.huawei.compat.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.InputQueue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.android.absbase.AppContext

@SuppressLint("Registered")
class HWBaseActivity : Activity {
    /**
     * Cached fallback window: getWindow stores whatever it returns here, and onDestroy clears it.
     */
    private var internalWindow:Window? = null

    /**
     * Delegation target. It equals this for a system-launched instance and holds the wrapped
     * Context for one built with the second constructor. _startActivity, getSystemService and
     * getSystemServiceName compare it to this to choose a path.
     */
    private lateinit var context:Context

    //********* constructor declaration *****************************************************************//
    constructor() {
        // Used when the framework creates the activity, so the activity delegates to itself.
        this.context = this
    }

    /**
     * Builds an instance outside the normal launch path: it attaches the given Context as base
     * context, then patches two fields declared on the direct superclass. Their names are decoded
     * from Base64 at runtime. Each patch sits in its own try, so a missing field only prints a
     * stack trace and does not stop the other patch.
     */
    constructor(context: Context) {
        this.context = context
        // This must run before anything else so that ContextWrapper calls on this object reach the
        // given Context.
        attachBaseContext(context)
        try{
            javaClass.superclass
                    .getDeclaredField("bUFwcGxpY2F0aW9u".decodeBase64())
                    ?.apply {
                        // The field is not public, so access must be enabled before get or set.
                        isAccessible = true
                        set(this@HWBaseActivity,AppContext.getApplication())
                    }
        }catch(e:Exception){
            e.printStackTrace()
        }
        try{
            javaClass.superclass
                    .getDeclaredField("bUhhbmRsZXI=".decodeBase64())
                    ?.apply {
                        isAccessible = true
                        // A non-Handler or null value gives a null handler and a null looper,
                        // which differs from the main looper, so the field is replaced in that
                        // case too.
                        val handler = get(this@HWBaseActivity) as? Handler
                        val looper = handler?.looper
                        // The Handler is replaced only when it is not already bound to the main
                        // looper; an existing main-looper Handler is kept.
                        if (looper != Looper.getMainLooper()) {
                            set(this@HWBaseActivity,
                                    Handler(Looper.getMainLooper()))
                        }
                    }
        }catch(e:Exception){
            e.printStackTrace()
        }
    }

    //********* life cycle method declaration ***********************************************************//
    @SuppressLint("ObsoleteSdkInt","Registered")
    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19) onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Resets delegation so a framework-created instance uses itself.
        context = this
        // The content is a blank plain View, so nothing visible is drawn.
        setContentView(View(context))
    }

    override fun onResume() {
        super.onResume()
        // Finishing here closes the activity right after it reaches the foreground.
        finish()
    }

    override fun onDestroy(){
        super.onDestroy()
        // Drops the cached window so it does not keep holding the Context after destruction.
        internalWindow = null
    }

    //******** method declaration **********************************************************************//
    override fun startActivity(intent:Intent?){
        // Both overloads route through _startActivity so that a Context-built instance launches
        // through its Context.
        _startActivity(intent)
    }

    override fun startActivity(intent:Intent?,options:Bundle?){
        _startActivity(intent,options)
    }

    /**
     * Returns the attached window when there is one; otherwise it reuses the cached fallback or
     * creates an IWindow on context, then caches the result. With no attached window, the first
     * call creates one IWindow and later calls return that same object.
     */
    override fun getWindow(): Window = (super.getWindow() ?:
            internalWindow ?:
            IWindow(context)).also { internalWindow = it }

    /**
     * If the base context gives null for the service, the lookup falls through to the wrapped
     * Context, or to the application when this instance is its own context.
     */
    override fun getSystemService(name:String):Any?
            =super.getSystemService(name) ?:
            (if(context != this) context else AppContext.getApplication()).getSystemService(name)

    override fun getSystemServiceName(serviceClass:Class<*>):String?
            =super.getSystemServiceName(serviceClass) ?:
            (if(context != this) context else AppContext.getApplication()).getSystemServiceName(serviceClass)

    //******* private method declaration **************************************************************//
    private fun _startActivity(intent:Intent?,options:Bundle? = null){
        try{
            if(context == this) super.startActivity(intent,options)
            else{
                if(context is Application && intent !=null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent,options)
            }
        }catch(e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * A minimal Window: setters do nothing, dispatch and shortcut queries return false, colours
     * and volume stream return 0, and decor view and current focus are one shared blank View,
     * never null. Code that expects a window can run against a Context-built instance.
     */
    private class IWindow(context:Context):Window(context){
        private val layout = View(context)
        override fun setResizingCaptionDrawable(drawable:Drawable?) {
        }

        override fun setContentView(layoutResID:Int) {
        }

        override fun saveHierarchyState():Bundle {
            return Bundle()
        }

        override fun performPanelShortcut(featureId:Int, keyCode:Int, event:KeyEvent?, flags:Int):Boolean {
            return false
        }

        override fun setNavigationBarColor(color: Int) {

        }

        override fun getLayoutInflater():LayoutInflater {
            // The inflater is bound to the Context this window was created with.
            return LayoutInflater.from(context)
        }

        override fun invalidatePanelMenu(featureId:Int) {
        }

        override fun setTitle(title:CharSequence?) {
        }

        override fun peekDecorView():View {
            return layout
        }

        override fun setDecorCaptionShade(decorCaptionShade:Int) {
        }

        override fun performContextMenuIdentifierAction(id:Int, flags:Int):Boolean {
            return false
        }

        override fun setStatusBarColor(color: Int) {

        }

        override fun isFloating():Boolean {
            return false
        }

        override fun setVolumeControlStream(streamType:Int) {
        }

        override fun setContentView(view:View?) {
        }

        override fun setFeatureInt(featureId:Int, value:Int) {
        }

        override fun closeAllPanels() {
        }

        override fun performPanelIdentifierAction(featureId:Int, id:Int, flags:Int):Boolean {
            return false
        }

        override fun isShortcutKey(keyCode:Int, event:KeyEvent?):Boolean {
            return false
        }

        override fun setTitleColor(textColor:Int) {

        }

        override fun setContentView(view:View?, params:ViewGroup.LayoutParams?) {
        }

        override fun setFeatureDrawable(featureId:Int, drawable:Drawable?) {
        }

        override fun setBackgroundDrawable(drawable:Drawable?) {
        }

        override fun getDecorView():View {
            return layout
        }

        override fun superDispatchKeyEvent(event:KeyEvent?):Boolean {
            return false
        }

        override fun setChildDrawable(featureId:Int, drawable:Drawable?) {
        }

        override fun getNavigationBarColor(): Int {
            return 0
        }

        override fun restoreHierarchyState(savedInstanceState:Bundle?) {
        }

        override fun onActive() {
        }

        override fun setChildInt(featureId:Int, value:Int) {
        }

        override fun setFeatureDrawableAlpha(featureId:Int, alpha:Int) {
        }

        override fun onConfigurationChanged(newConfig:Configuration?) {
        }

        override fun getVolumeControlStream():Int {
            return 0
        }

        override fun setFeatureDrawableResource(featureId:Int, resId:Int) {
        }

        override fun setFeatureDrawableUri(featureId:Int, uri:Uri?) {
        }

        override fun getCurrentFocus():View {
            return layout
        }

        override fun getStatusBarColor(): Int {
            return 0
        }

        override fun addContentView(view:View?, params:ViewGroup.LayoutParams?) {
        }

        override fun closePanel(featureId:Int) {
        }

        override fun openPanel(featureId:Int, event:KeyEvent?) {
        }

        override fun takeKeyEvents(get:Boolean) {
        }

        override fun takeInputQueue(callback:InputQueue.Callback?) {
        }

        override fun superDispatchTouchEvent(event:MotionEvent?):Boolean {
            return false
        }

        override fun takeSurface(callback:SurfaceHolder.Callback2?) {
        }

        override fun superDispatchKeyShortcutEvent(event:KeyEvent?):Boolean {
            return false
        }

        override fun superDispatchTrackballEvent(event:MotionEvent?):Boolean {
            return false
        }

        override fun superDispatchGenericMotionEvent(event:MotionEvent?):Boolean {
            return false
        }

        override fun togglePanel(featureId:Int, event:KeyEvent?) {
        }

        override fun alwaysReadCloseOnTouchAttr() {
        }

        override fun clearContentView() {
        }

        override fun onMultiWindowModeChanged() {
        }

        override fun onPictureInPictureModeChanged(isInPictureInPictureMode:Boolean) {
        }
    }

    companion object {
        fun newInstance():HWBaseActivity {
            // Builds the instance on the application from AppContext.
            return newInstance(AppContext.getApplication())
        }

        fun newInstance(context:Context):HWBaseActivity {
            return HWBaseActivity(context)
        }

        /**
         * Launches a real instance through the system, which finishes once it resumes. NEW_TASK is
         * needed because the application is not an Activity.
         */
        fun startActivity() {
            val application = AppContext.getApplication()
            application.startActivity(Intent(application, HWBaseActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * Decodes Base64 with default flags and reads the bytes as UTF-8; a null result becomes an
         * empty string.
         */
        private fun String?.decodeBase64() = (Base64.decode(this, Base64.DEFAULT)?.toString(Charsets.UTF_8).orEmpty())
    }
}
