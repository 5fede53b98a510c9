/*
 * Drives the fragment made by request: it is built with the activity and the callbacks, given the
 * permission names as arguments, added to the activity and then fed request results. The callbacks
 * record each answer as one line of text, so both the order and the kind of each answer can be
 * compared. The tests expect answers to appear only after the main looper is idled. The one
 * exception is a UnityPermissions.ModalWaitForPermissionResponse, which must have its answer as
 * soon as the call returns.
 */
package com.unity3d.player.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.syletia.idle.cutter.Launch;
import com.unity3d.player.IPermissionRequestCallbacks;
import com.unity3d.player.UnityPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    /**
     * Both names go into the arguments under PermissionNames, and the tests pass them or a subset
     * back as the result.
     */
    private static final String[] NAMES = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final StringBuilder answers = new StringBuilder();
    /**
     * Each answer is written as a kind word and the name on its own line, for example granted
     * android.permission.CAMERA.
     */
    private final IPermissionRequestCallbacks callbacks = new IPermissionRequestCallbacks() {
        @Override
        public void onPermissionGranted(String name) {
            answers.append("granted ").append(name).append('\n');
        }

        @Override
        public void onPermissionDenied(String name) {
            answers.append("denied ").append(name).append('\n');
        }

        @Override
        public void onPermissionDeniedAndDontAskAgain(String name) {
            answers.append("never ").append(name).append('\n');
        }
    };
    private Activity activity;

    @Before
    public void launch() throws Exception {
        activity = Launch.launch(Launch.startApp()).get();
    }

    private d request(IPermissionRequestCallbacks callbacks) {
        d fragment = new d(activity, callbacks);
        Bundle arguments = new Bundle();
        arguments.putStringArray("PermissionNames", NAMES);
        fragment.setArguments(arguments);
        // commitNow adds the fragment synchronously, so it is attached before any result is
        // delivered.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        return fragment;
    }

    @Test
    public void eachResultIsPostedAndTheFragmentRemovesItself() {
        d fragment = request(callbacks);
        // The tests deliver results under request code 96489, and a result under code 1 gets no
        // answer.
        fragment.onRequestPermissionsResult(96489, NAMES, new int[]{0, -1});
        // Nothing is recorded yet, because the answers are expected to run only when the main
        // looper runs.
        assertEquals("", answers.toString());
        ShadowLooper.idleMainLooper();
        // Result 0 (granted) gives granted; -1 (denied) with no rationale to show gives never.
        assertEquals("granted android.permission.CAMERA\nnever android.permission.RECORD_AUDIO\n", answers.toString());
        // The fragment must also have removed itself once it answered.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void aDenialWithARationaleToShowIsAPlainDenial() {
        d fragment = request(callbacks);
        // With a rationale to show, a denial counts as a plain denial rather than never.
        org.robolectric.Shadows.shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        fragment.onRequestPermissionsResult(96489, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertEquals("denied android.permission.CAMERA\n", answers.toString());
    }

    @Test
    public void anInterruptedRequestDeniesEveryName() {
        // Empty name and result arrays must lead to a denial of every name in the arguments, in
        // their order.
        request(callbacks).onRequestPermissionsResult(96489, new String[0], new int[0]);
        ShadowLooper.idleMainLooper();
        assertEquals("denied android.permission.CAMERA\ndenied android.permission.RECORD_AUDIO\n", answers.toString());
    }

    @Test
    public void aModalCallbackIsCalledDirectly() {
        UnityPermissions.ModalWaitForPermissionResponse modal = new UnityPermissions.ModalWaitForPermissionResponse();
        request(modal).onRequestPermissionsResult(96489, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // No looper idle happens here, so the modal answer must already be set when the call
        // returns.
        assertEquals("granted android.permission.CAMERA", modal.answer);
    }

    @Test
    public void anotherRequestCodeIsIgnored() {
        d fragment = request(callbacks);
        fragment.onRequestPermissionsResult(1, NAMES, new int[]{0, 0});
        ShadowLooper.idleMainLooper();
        assertEquals("", answers.toString());
        // The fragment is still found under its tag, so an unmatched code neither answers nor
        // removes it.
        assertEquals(fragment, activity.getFragmentManager().findFragmentByTag("permissions"));
    }
}
