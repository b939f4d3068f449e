/*
 * Keeps a subject and recipient set through chained setters and opens a mail chooser with them;
 * both stay set for later sends and start empty.
 */
package com.support.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri

/** A feedback mail: the user's mail app opens with the recipient and subject filled in. */
object FeedbackSender {
    private var subject = ""
    private var recipient = ""

    fun setSubject(subject: String): FeedbackSender {
        this.subject = subject
        return this
    }

    fun setRecipient(recipient: String): FeedbackSender {
        this.recipient = recipient
        return this
    }

    fun send(context: Context) {
        // NEW_TASK on both intents lets send start from a context that is not an activity.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$recipient"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
