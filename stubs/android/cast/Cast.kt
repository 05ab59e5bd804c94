// Stand-in for the Google Cast framework: one shared context whose sessions a test starts and ends.
package com.google.android.gms.cast.framework

import android.content.Context
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.media.RemoteMediaClient

object CastState {
    const val NO_DEVICES_AVAILABLE = 1
    const val NOT_CONNECTED = 2
    const val CONNECTING = 3
    const val CONNECTED = 4
}

fun interface CastStateListener {
    fun onCastStateChanged(state: Int)
}

class CastContext private constructor() {
    val sessionManager = SessionManager()
    private val listeners = mutableListOf<CastStateListener>()
    var castState = CastState.NO_DEVICES_AVAILABLE
        set(value) {
            if (field != value) {
                field = value
                listeners.toList().forEach { it.onCastStateChanged(value) }
            }
        }

    fun addCastStateListener(l: CastStateListener) {
        listeners += l
    }

    fun removeCastStateListener(l: CastStateListener) {
        listeners -= l
    }

    companion object {
        private val instance by lazy { CastContext() }

        @JvmStatic
        fun getSharedInstance(): CastContext = instance
    }
}

open class Session

class CastSession(val sessionId: String) : Session() {
    val remoteMediaClient = RemoteMediaClient()
    val isConnected: Boolean
        get() = CastContext.getSharedInstance().sessionManager.currentCastSession === this
}

interface SessionManagerListener<T : Session> {
    fun onSessionStarting(session: T)
    fun onSessionStarted(session: T, sessionId: String)
    fun onSessionStartFailed(session: T, error: Int)
    fun onSessionEnding(session: T)
    fun onSessionEnded(session: T, error: Int)
    fun onSessionResuming(session: T, sessionId: String)
    fun onSessionResumed(session: T, wasSuspended: Boolean)
    fun onSessionResumeFailed(session: T, error: Int)
    fun onSessionSuspended(session: T, reason: Int)
}

@Suppress("UNCHECKED_CAST")
class SessionManager {
    private val listeners = mutableListOf<SessionManagerListener<Session>>()
    var currentCastSession: CastSession? = null
        private set

    fun <T : Session> addSessionManagerListener(l: SessionManagerListener<T>) {
        listeners += l as SessionManagerListener<Session>
    }

    fun <T : Session> removeSessionManagerListener(l: SessionManagerListener<T>) {
        listeners -= l as SessionManagerListener<Session>
    }

    fun startSession(session: CastSession) {
        currentCastSession = session
        // Connects at once and reports starting then started to each listener, with no failure
        // path; in the Cast framework a session connects to a device the user picks,
        // asynchronously, and may fail.
        CastContext.getSharedInstance().castState = CastState.CONNECTED
        listeners.toList().forEach {
            it.onSessionStarting(session)
            it.onSessionStarted(session, session.sessionId)
        }
    }

    fun endCurrentSession() {
        val session = currentCastSession ?: return
        listeners.toList().forEach { it.onSessionEnding(session) }
        currentCastSession = null
        CastContext.getSharedInstance().castState = CastState.NOT_CONNECTED
        listeners.toList().forEach { it.onSessionEnded(session, 0) }
    }
}

object CastButtonFactory {
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, button: MediaRouteButton) {
        // Only shows and enables the button; the Cast library's version attaches the Cast route
        // selector to it.
        button.visibility = View.VISIBLE
        button.isEnabled = true
    }
}
