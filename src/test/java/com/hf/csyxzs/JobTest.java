package com.hf.csyxzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.params.RegisterParam;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.ui.activities.main.ActManager_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the tests that try a job from the screen that opens it. */
public abstract class JobTest extends ServerTest {

    /** Shows the activity that the screen started last. */
    protected static Activity next(Activity from) {
        // This consumes the started activity, so a second call sees the one started before it.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Taps the item of the manager tab and shows the screen it opens. */
    protected static Activity openFromManager(int item) {
        // A new manager screen is built on each call.
        Activity manager = Robolectric.buildActivity(ActManager_.class).setup().get();
        manager.findViewById(item).performClick();
        return next(manager);
    }

    /** The service of the type that the app started last. */
    protected static Intent startedService(Class<?> type) {
        // Services of other types started before the match are consumed. If none of the type
        // remains, the null result throws.
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(type.getName()));
        return service;
    }

    /** The id of the app whose page the screen opened last. */
    protected static int openedApp(Activity from) {
        // The started intent must carry an App under "app".
        return ((App) shadowOf(from).getNextStartedActivity().getSerializableExtra("app")).getId();
    }

    /** The visible texts under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are not visible, gone or invisible, are skipped together with everything
        // under them.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first row of the list that shows the text. */
    protected static View row(View list, String text) {
        // Only direct children are checked, and the text must match a whole TextView exactly.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (texts(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Answers the image picker that the screen opened last with the picture. */
    protected static void pick(Activity screen, Bitmap picture) throws IOException {
        // This consumes the pending picker request, so each pick answers a different one.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>(List.of(file.getPath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** A new account on the server, signed in. */
    protected static User newUser() {
        // The number comes from the user count, e.g. 12 users give "13900000012". It stays unique
        // only while users are never removed.
        String phone = String.format("1390000%04d", server.store().users.size());
        User user = ApiClient.getInstance().getService().register(new RegisterParam(phone, "123456"))
                .toBlocking().first().getResult();
        // The returned account is also signed in on the device.
        DataProvider.getInstance().login(user);
        return user;
    }
}
