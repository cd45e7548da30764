/*
 * Fetches a Firebase instance ID token and hands it, with StateManager's push sender id, to
 * PushManager.handlePushToken. It can run from a JobService or an IntentService. Each entry point
 * first injects itself from the SDK component and gives up when Obsalio.init() has not run. When
 * StateManager holds a secondary FirebaseApp, the token comes from that app, otherwise from the
 * default instance. The token arrives in an asynchronous completion listener. The job path calls
 * jobFinished(params, false) on every exit, without rescheduling, including inside that listener.
 */
package com.obsalio;

import android.app.IntentService;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The component caches one instance of this class through DoubleCheck.
 */
@Singleton
class FBTokenRegistrar implements NMTokenRegistrar {

    @Inject
    FBTokenRegistrar(final StateManager stateManager, final PushManager pushManager) {
        this.stateManager = stateManager;
        this.pushManager = pushManager;
    }

    @Inject
    StateManager stateManager;

    @Inject
    PushManager pushManager;


    /**
     * The method returns before the token arrives. For a successful fetch, the job is ended later,
     * inside onComplete.
     */
    @Override
    public void onStartJob(final JobService jobService, final JobParameters params) {
        // The component exists only after Obsalio.init(). Without it the job ends at once, with no
        // reschedule.
        final ObsalioDaggerComponent component = Obsalio.getObsalioComponent();

        if (component == null) {
            Obsalio.logger().d("Obsalio component is null.\n Call Obsalio.init() at your application class!");
            jobService.jobFinished(params, false);
            return;
        }
        else {
            // Resets both fields from the component on every call.
            component.inject(FBTokenRegistrar.this);
        }

        if (stateManager.getSecondaryFirebaseApp() != null) {
            // No instance for the secondary app ends the job with no token and no log.
            if (FirebaseInstanceId.getInstance(stateManager.getSecondaryFirebaseApp()) == null) {
                jobService.jobFinished(params, false);
                return;
            }
            final FirebaseInstanceId instanceId =  FirebaseInstanceId.getInstance(stateManager.getSecondaryFirebaseApp());
            instanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(final Task<InstanceIdResult> task) {
                    // A failed fetch is logged and the job ends with no retry, because
                    // rescheduling is false.
                    if (!task.isSuccessful()) {
                        Obsalio.logger().d("Firebase Token for secondary app cannot be retrieved", task.getException());
                        jobService.jobFinished(params, false);
                        return;
                    }

                    // Get new Instance ID token
                    final String token = task.getResult().getToken();
                    final String senderId = stateManager.getPushSenderId();
                    pushManager.handlePushToken(jobService, senderId, token);
                    jobService.jobFinished(params, false);
                }
            });
        }
        else {
            // FirebaseInstanceId.getInstance() throws IllegalStateException when the default
            // FirebaseApp is not initialized; the catch ends the job without logging.
            try {
                final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                instanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(final Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Obsalio.logger().d("Firebase Token cannot be retrieved", task.getException());
                            jobService.jobFinished(params, false);
                            return;
                        }

                        // Get new Instance ID token
                        final String token = task.getResult().getToken();
                        final String senderId = stateManager.getPushSenderId();
                        pushManager.handlePushToken(jobService, senderId, token);
                        jobService.jobFinished(params, false);
                    }
                });
            } catch (IllegalStateException ignore) {
                jobService.jobFinished(params, false);
            }
        }
    }

    /**
     * Follows the same steps as onStartJob, but has no completion signal, so every failure simply
     * returns.
     */
    @Override
    public void onHandleIntent(final IntentService intentService, final Intent intent) {
        final ObsalioDaggerComponent component = Obsalio.getObsalioComponent();

        if (component == null) {
            Obsalio.logger().d("Obsalio component is null.\n Call Obsalio.init() at your application class!");
            return;
        } else {
            component.inject(FBTokenRegistrar.this);
        }

        if (stateManager.getSecondaryFirebaseApp() != null) {
            if (FirebaseInstanceId.getInstance(stateManager.getSecondaryFirebaseApp()) == null) {
                return;
            }
            final FirebaseInstanceId instanceId =  FirebaseInstanceId.getInstance(stateManager.getSecondaryFirebaseApp());
            instanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(final Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Obsalio.logger().d("Firebase Token for secondary app cannot be retrieved", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    final String token = task.getResult().getToken();
                    final String senderId = stateManager.getPushSenderId();
                    pushManager.handlePushToken(intentService, senderId, token);
                }
            });
        }
        else {
            // An IllegalStateException from the default instance is swallowed, so the intent ends
            // with no token and no log.
            try {
                final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                instanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(final Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Obsalio.logger().d("Firebase Token cannot be retrieved", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        final String token = task.getResult().getToken();
                        final String senderId = stateManager.getPushSenderId();
                        pushManager.handlePushToken(intentService, senderId, token);
                    }
                });
            } catch (IllegalStateException ignore) {

            }
        }
    }
}
