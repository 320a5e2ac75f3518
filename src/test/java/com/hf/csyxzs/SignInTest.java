/*
 * Tests sign-in against the test server through ApiClient, DataProvider, LoginService_ and
 * EventBus. The first test signs in and calls init again, as a restart would, then checks that
 * relogin answers with the same user. After logout and another init, nobody is signed in, and
 * exactly two LoginEvents have arrived. The other tests check that a wrong password is refused and
 * that a social sign-in creates a user on the server.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.api.DetailResponse;
import com.hf.csyxzs.api.params.LoginParam;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.event.LoginEvent;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.LoginService_;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignInTest extends ServerTest {

    /**
     * Counts LoginEvents; EventBus finds onEvent by reflection, so the method and the class must
     * be public.
     */
    public static class Events {
        final AtomicInteger logins = new AtomicInteger();

        public void onEvent(LoginEvent event) {
            logins.incrementAndGet();
        }
    }

    @Test
    public void signedInUserStaysAcrossRestartAndReloginAnswersThem() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // toBlocking().first() waits for the server's answer instead of going through a callback.
        ApiPostResponse<User> login = ApiClient.getInstance().getService()
                .login(new LoginParam("13800000001", "123456")).toBlocking().first();
        DataProvider.getInstance().login(login.getResult());
        // Calling init again reads the stored sign-in back, as after a restart.
        DataProvider.getInstance().init(application);

        AtomicReference<User> relogin = new AtomicReference<>();
        // Relogin answers asynchronously on its callback, hence the wait below; failures leave the
        // reference null, so the wait times out.
        ApiClient.getInstance().getService().relogin(new Callback<DetailResponse<User>>() {
            @Override
            public void success(DetailResponse<User> response, Response r) {
                relogin.set(response.data);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(() -> relogin.get() != null);
        assertEquals(1, relogin.get().getId());
        assertEquals("小明", DataProvider.getInstance().getUser().getNick());

        // Logout followed by init checks that nothing stored brings the user back.
        DataProvider.getInstance().logout();
        DataProvider.getInstance().init(application);
        EventBus.getDefault().unregister(events);
        assertFalse(DataProvider.getInstance().isLogin());
        // Two LoginEvents reached the subscriber between register and unregister.
        assertEquals(2, events.logins.get());
    }

    @Test
    public void wrongPasswordIsRefused() {
        ApiPostResponse<User> login = ApiClient.getInstance().getService()
                .login(new LoginParam("13800000001", "wrong")).toBlocking().first();

        assertFalse(login.isSuccess());
        // The server's error text is compared exactly.
        assertEquals("密码错误", login.getError());
    }

    @Test
    public void socialSignInSignsInThroughTheServer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginService_ loginService = LoginService_.getInstance_(activity);
        // The service is bound to the activity before the social sign-in starts.
        loginService.init(activity);

        loginService.loginWithSocial(SHARE_MEDIA.SINA);

        // The social sign-in finishes asynchronously, so the test waits for DataProvider to show a
        // user.
        waitFor(() -> DataProvider.getInstance().isLogin());
        User user = DataProvider.getInstance().getUser();
        assertEquals("sina_user", user.getNick());
        // The signed-in id must belong to a user in the server's store.
        assertTrue(server.store().users.stream().anyMatch(u -> u.id == user.getId()));
        // ServerTest does not sign out, so this test does it to leave later tests signed out.
        DataProvider.getInstance().logout();
    }
}
