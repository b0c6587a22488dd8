/*
 * Server settings and sign-in, built in code as a plain form: the server address (checked with
 * server_info or found on the local network), login and password. A successful sign-in stores
 * the token, user name and role in LocalMeasurerStore and finishes, so MainActivity's header shows
 * the user; sign-out clears the session. Network calls run off the main thread, and failures show
 * the ApiResult's error text.
 */
package ru.ixteno.measurer.ui

import android.app.Activity
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import java.util.concurrent.Executors
import ru.ixteno.measurer.network.MobileApiClient
import ru.ixteno.measurer.storage.LocalMeasurerStore
import ru.normevio.androidapp.R

class LoginActivity : Activity() {
    /**
     * The store and the two views that later callbacks read are kept in fields. The login and
     * password fields stay local, reachable only from the sign-in click lambda that captures them.
     */
    private lateinit var store: LocalMeasurerStore
    private lateinit var urlEdit: EditText
    private lateinit var infoView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = LocalMeasurerStore(this)
        val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        // Pre-filling the address with store.serverUrl brings back whatever the last check,
        // discovery or sign-in saved.
        urlEdit = EditText(this).apply { setHint(R.string.login_server); setText(store.serverUrl); setSingleLine(true) }
        infoView = TextView(this).apply { text = store.companyName }
        val userEdit = EditText(this).apply { setHint(R.string.login_username); setSingleLine(true) }
        val passEdit = EditText(this).apply {
            setHint(R.string.login_password)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        form.addView(urlEdit)
        form.addView(button(R.string.login_check) { checkServer(urlEdit.text.toString()) })
        form.addView(button(R.string.login_discover) {
            // Discovery runs on a worker thread. A null result means nothing answered and leaves
            // the address field as it was; otherwise the found address fills the field and is
            // saved together with its company name.
            background({ MobileApiClient.discoverLanServer() }) { found ->
                if (found == null) {
                    toast(getString(R.string.login_not_found))
                } else {
                    urlEdit.setText(found.first)
                    showServer(found.first, found.second.companyName)
                }
            }
        })
        form.addView(infoView)
        form.addView(userEdit)
        form.addView(passEdit)
        form.addView(button(R.string.login_sign_in) { signIn(userEdit.text.toString(), passEdit.text.toString()) })
        // Sign-out also ends with RESULT_OK, so the caller receives the same result code after
        // signing in and after signing out.
        form.addView(button(R.string.login_sign_out) {
            store.clearSession()
            setResult(RESULT_OK)
            finish()
        })
        setContentView(form)
    }

    private fun checkServer(url: String) {
        // Only an ok result that carries data saves the address; a failure toasts the error text,
        // or shows an empty toast when the result has none.
        background({ MobileApiClient.checkServerInfo(url) }) { res ->
            if (res.ok && res.data != null) showServer(url, res.data.companyName) else toast(res.error ?: "")
        }
    }

    /**
     * The address and company name are written to the store at once, so a checked server stays
     * saved even if no sign-in follows.
     */
    private fun showServer(url: String, company: String) {
        store.serverUrl = url
        store.companyName = company
        infoView.text = company
    }

    private fun signIn(user: String, password: String) {
        // The login must hold a non-space character, while the password is only checked for being
        // empty, so a password made of spaces is sent as typed.
        if (user.isBlank() || password.isEmpty()) {
            toast(getString(R.string.login_empty))
            return
        }
        // The address is read from the field at the moment of sign-in, so an address that was
        // typed but never checked is the one used and, on success, saved.
        val url = urlEdit.text.toString()
        // When the platform returns no ANDROID_ID, the empty string is sent as the device id.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        background({ MobileApiClient.login(url, user, password, deviceId) }) { res ->
            if (res.ok && res.data != null) {
                // All four values are written before setResult and finish, so they are in the
                // store by the time this activity returns its result.
                store.serverUrl = url
                store.authToken = res.data.token
                store.userDisplayName = res.data.fullName
                store.userRole = res.data.role
                setResult(RESULT_OK)
                finish()
            } else {
                toast(res.error ?: "")
            }
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    private fun button(textId: Int, onClick: () -> Unit) = Button(this).apply {
        setText(textId)
        setOnClickListener { onClick() }
    }

    /**
     * Each call starts its own single-thread executor, runs work there and posts done back with
     * runOnUiThread, so done may touch views. A check and a sign-in tapped together therefore run
     * in parallel.
     */
    private fun <T> background(work: () -> T, done: (T) -> Unit) {
        Executors.newSingleThreadExecutor().execute {
            val res = work()
            runOnUiThread { done(res) }
        }
    }
}
