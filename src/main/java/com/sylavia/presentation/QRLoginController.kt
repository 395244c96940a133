package com.sylavia.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sylavia.core.sync.QRLoginClient
import com.sylavia.core.sync.QRLoginException
import com.sylavia.core.sync.QRLoginRole
import com.sylavia.core.sync.QRLoginSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sign-in by a scanned QR code, in Compose state. The code's device asks one of two things:
 *  - a signed-out TV or computer asks to be signed in: this phone, signed in, confirms or denies;
 *  - a signed-in TV or computer offers its account: this phone, signed out, claims the code, waits
 *    for the other device's approval and signs in with the token hash it then receives.
 */
class QRLoginController(
    private val sync: SyncCoordinator,
    private val client: QRLoginClient,
    private val scope: CoroutineScope,
) {
    /** Where the sign-in stands. */
    sealed interface Phase {
        data object Idle : Phase

        /** Reading the scanned code. */
        data object Starting : Phase

        /** Approving the other device, or signing this one in with the received token. */
        data object SigningIn : Phase

        /** This phone claimed the code and waits for the other device to approve it. */
        data object WaitingForApproval : Phase

        /** Asks whether [peer] may sign in to this phone's account. */
        data class Confirming(val peer: QRLoginSession) : Phase

        /** The other device was allowed to sign in. */
        data object Approved : Phase

        /** This phone signed in. */
        data object SignedIn : Phase

        /** The sign-in was refused, here or on the other device. */
        data object Denied : Phase

        data object Expired : Phase

        data class Failed(val failure: QRLoginFailure) : Phase

        /** A code shown for another device to scan; the phone only scans codes, so it never gets here. */
        data class ShowingCode(val link: String) : Phase
    }

    var phase: Phase by mutableStateOf(Phase.Idle)
        private set

    private var job: Job? = null

    /** The code awaiting [confirm]. */
    private var pendingCode: String? = null

    /** Starts the flow the code in [link] asks for; a link that is not one of the app's fails at once. */
    fun scan(link: String) {
        cancel()
        val code = client.codeFromLink(link) ?: run {
            phase = Phase.Failed(QRLoginFailure.NotZoltCode)
            return
        }
        launchStep {
            phase = Phase.Starting
            val session = client.read(code)
            when (session.role) {
                QRLoginRole.Requester -> {
                    if (sync.session == null) return@launchStep fail(QRLoginFailure.MustSignIn)
                    pendingCode = code
                    phase = Phase.Confirming(session)
                }
                QRLoginRole.Approver -> {
                    if (sync.session != null) return@launchStep fail(QRLoginFailure.AlreadySignedIn)
                    val secret = client.claim(code, sync.deviceName, sync.devicePlatform)
                    phase = Phase.WaitingForApproval
                    val tokenHash = client.awaitApproval(code, secret)
                    phase = Phase.SigningIn
                    phase = if (sync.signInWithQR(tokenHash)) Phase.SignedIn else Phase.Failed(QRLoginFailure.SessionUnavailable)
                }
            }
        }
    }

    /** Answers the pending [Phase.Confirming]: lets the other device sign in ([allow]) or refuses it. */
    fun confirm(allow: Boolean) {
        val code = pendingCode ?: return
        pendingCode = null
        launchStep {
            phase = Phase.SigningIn
            // A fresh token, so an expired one does not fail the approval.
            val token = sync.currentAccessToken(forceRefresh = true)
                ?: return@launchStep fail(QRLoginFailure.SessionUnavailable)
            client.confirm(code, allow, token)
            phase = if (allow) Phase.Approved else Phase.Denied
        }
    }

    /** Drops the current session and goes back to [Phase.Idle]. */
    fun cancel() {
        job?.cancel()
        job = null
        pendingCode = null
        phase = Phase.Idle
    }

    private fun fail(failure: QRLoginFailure) {
        phase = Phase.Failed(failure)
    }

    /** Runs one step of the flow on [scope], turning the QR service's failures into phases. */
    private fun launchStep(block: suspend () -> Unit) {
        job = scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: QRLoginException) {
                phase = when (e) {
                    is QRLoginException.Network -> Phase.Failed(QRLoginFailure.Network)
                    QRLoginException.InvalidCode -> Phase.Failed(QRLoginFailure.InvalidCode)
                    QRLoginException.Expired -> Phase.Expired
                    QRLoginException.Denied -> Phase.Denied
                    QRLoginException.Unauthorized -> Phase.Failed(QRLoginFailure.SessionUnavailable)
                    is QRLoginException.Server -> Phase.Failed(QRLoginFailure.Server)
                }
            } catch (e: Exception) {
                phase = Phase.Failed(QRLoginFailure.Server)
            }
        }
    }
}
