/*
 * Signs in through LoginActivity against a local stub server, then checks the stored token and
 * MainActivity's header. The login form's fields are reached by child index: the URL goes to child
 * 0, the login to 4 and the password to 5, and the button at index 6 is pressed.
 */
package ru.normevio.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.ixteno.measurer.storage.LocalMeasurerStore;
import ru.ixteno.measurer.ui.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerSignInTest {

    @Rule
    public StubServer server = new StubServer();

    private LoginActivity signIn(MainActivity main, String password) throws InterruptedException {
        main.findViewById(R.id.btnTopServerSettings).performClick();
        // The server-settings button starts LoginActivity, and its intent is used to build and set
        // up that activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(server.url);
        ((EditText) form.getChildAt(4)).setText("ivanov");
        ((EditText) form.getChildAt(5)).setText(password);
        form.getChildAt(6).performClick();
        return login;
    }

    @Test
    public void signInStoresTokenAndHeaderShowsUser() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = signIn(controller.get(), "secret");
        // Sign-in finishes in the background, so waitFor keeps running the main looper until
        // LoginActivity is finishing.
        StubServer.waitFor(login::isFinishing);
        // Pausing and resuming lets MainActivity show the signed-in user once the token is stored.
        controller.pause().resume();
        LocalMeasurerStore store = new LocalMeasurerStore(login);
        assertTrue(store.getAuthToken().length() > 0);
        assertEquals("🟢 Иван Иванов • " + server.url.substring(7),
                ((TextView) controller.get().findViewById(R.id.nmrTopStatus)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsErrorAndStoresNothing() throws Exception {
        LoginActivity login = signIn(Robolectric.setupActivity(MainActivity.class), "wrong");
        assertEquals("Неверный логин или пароль", StubServer.waitForToast());
        assertEquals("", new LocalMeasurerStore(login).getAuthToken());
    }
}
