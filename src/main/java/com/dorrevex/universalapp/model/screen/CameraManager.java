/*
 * Links one connected camera to a server-side thing record through the Copilot SDK and remembers
 * the link in SharedPreferences. Callers fill the single CameraInfoModel through the setters, then
 * call tryAssociate. It logs the camera's info and, when no id is stored yet, starts a chain of
 * asynchronous requests: fetch the known things, then either update the matching one or check and
 * associate a new one. Once an id is stored, each setBatteryStatus call also uploads battery,
 * firmware and model through updateThingId. The deviceCurrentlyBeingAssociated field blocks repeat
 * attempts for the same camera, and it is cleared when a fetch, check or associate request fails.
 */
package com.dorrevex.universalapp.model.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvotia.analytics.predifined.OnBoardingEndedAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingConnectedAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingConnectionFailedAnalyticsEvent;
import com.cyvotia.analytics.predifined.ThingInfoAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.thing.model.CanAssociateModel;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.ThingReportedStatusModel;
import com.cyvotia.thing.model.ThingStatusModel;
import com.cyvotia.thing.model.enums.AssociateThingError;
import com.cyvotia.thing.model.enums.CanAssociateThingError;
import com.cyvotia.thing.model.enums.FetchThingsError;
import com.cyvotia.thing.model.enums.UpdateThingError;
import com.dorrevex.universalapp.controller.analytics.ErrorReportEvent;
import com.dorrevex.universalapp.controller.application.PolaroidApplication;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraManager {

    private static final String PREFS_NAME = "myPrefs";
    private static final String TAG = CameraManager.class.getSimpleName();
    /**
     * Within this class it is assigned only in associate(), to the colon-free MAC of the camera
     * being associated; it is public and static, so it can be read without the instance.
     */
    public static String deviceAddress;
    private static CameraManager ourInstance = null;
    /**
     * Holds the colon-free MAC of the attempt in progress, or null. Being volatile, a write made
     * from a request callback is seen by a later read on another thread.
     */
    private volatile String deviceCurrentlyBeingAssociated = null;
    private CameraInfoModel cameraInfoModel = new CameraInfoModel();
    /**
     * Kept only in memory and not restored from preferences. After a restart it stays null until a
     * fetch match or an association succeeds again, even if isThingAssociated already returns
     * true.
     */
    private String thingId;

    private CameraManager() {
    }

    /**
     * Creates the single instance lazily on the first call; later calls return that same object.
     */
    public static CameraManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new CameraManager();
        }
        return ourInstance;
    }

    public void setFirmware(float firmware) {
        cameraInfoModel.setFirmware(firmware);
    }

    public void setCameraModel(String cameraModel) {
        cameraInfoModel.setCameraModel(cameraModel);
    }

    /**
     * Colons are removed before storing, so AA:BB:CC:11:22:33 becomes AABBCC112233; a null
     * argument throws NullPointerException.
     */
    public void setMacAddress(String macAddress) {
        cameraInfoModel.setMacAddress(macAddress.replace(":", ""));
    }

    /**
     * The value is stored first, so the upload check that follows sees it; uploading happens only
     * if an association is already recorded.
     */
    public void setBatteryStatus(String batteryStatus) {
        cameraInfoModel.setBatteryStatus(batteryStatus);
        tryUploadStatusToServer();
    }

    /**
     * Does nothing unless the model's canAssociate() returns true.
     */
    public void tryAssociate() {
        if (cameraInfoModel.canAssociate()) {
            // Guards against repeat work. Once associate() has run for this stripped MAC, later
            // calls for the same camera skip the analytics event and the association attempt,
            // until that attempt fails.
            if (!cameraInfoModel.getMacAddress().equals(deviceCurrentlyBeingAssociated)) {
                Copilot.getInstance().Report.logEvent(new ThingInfoAnalyticsEvent(cameraInfoModel.getFirmware(), cameraInfoModel.getCameraModel(), cameraInfoModel.getMacAddress().replace(":", "")));
                // The info event above is logged even when an association is already stored; only
                // the request chain is skipped.
                if (!isThingAssociated()) {
                    associate();
                }
            }
        }
    }

    private void tryUploadStatusToServer() {
        if (isThingAssociated() && cameraInfoModel.getBatteryStatus() != null) {
            uploadStatusToServer();
        }
    }

    /**
     * The battery string must be a decimal integer such as "85", or parseInt throws
     * NumberFormatException back to the setBatteryStatus caller.
     */
    private void uploadStatusToServer() {
        updateThingId(cameraInfoModel.getMacAddress().replace(":", ""), cameraInfoModel.getFirmware(), cameraInfoModel.getCameraModel(),
                Integer.parseInt(cameraInfoModel.getBatteryStatus()));
    }

    /**
     * Returns true once any value is stored under the key; it does not compare that value with the
     * current camera's MAC.
     */
    private boolean isThingAssociated() {
        // Every method here uses the same file name and key, so they share one stored value.
        SharedPreferences sp = PolaroidApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String thingId = sp.getString(Constants.SHARED_PREF_THING_ID_ASSOCIATED_KEY, null);
        return (thingId != null);
    }

    /**
     * The stored value is the camera's colon-free MAC, not the id returned by the server. apply()
     * updates the in-memory map at once and writes to disk in the background.
     */
    private void setThingToAssociate() {
        SharedPreferences sp = PolaroidApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(Constants.SHARED_PREF_THING_ID_ASSOCIATED_KEY, cameraInfoModel.getMacAddress().replace(":", "")).apply();
    }

    /**
     * Putting null removes the key, so isThingAssociated turns false. thingId and
     * deviceCurrentlyBeingAssociated are left as they are, so tryAssociate still skips this same
     * camera unless an earlier attempt failed.
     */
    public void unAssociate() {
        SharedPreferences sp = PolaroidApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(Constants.SHARED_PREF_THING_ID_ASSOCIATED_KEY, null).apply();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so neither logs an event.
     */
    public void thingConnected(String physicalId) {
        if (!TextUtils.isEmpty(physicalId)) {
            Copilot.getInstance().Report.logEvent(new ThingConnectedAnalyticsEvent(physicalId, "find_your_device"));
        }
    }

    /**
     * Each failure logs two events: the connection failure carrying the error code, and a generic
     * error report.
     */
    public void thingConnectionFailure(String errorCode) {
        Copilot.getInstance().Report.logEvent(new ThingConnectionFailedAnalyticsEvent(errorCode));
        Copilot.getInstance().Report.logEvent(new ErrorReportEvent("connection_failed", "base"));
    }

    /**
     * The guard is set before the request goes out, so tryAssociate calls made while it runs do
     * nothing for this camera.
     */
    private void associate() {
        deviceCurrentlyBeingAssociated = cameraInfoModel.getMacAddress().replace(":", "");
        deviceAddress = cameraInfoModel.getMacAddress().replace(":", "");
        // The onboarding flag is reset after the event is logged, so the onboarding-ended event
        // fires only once per started onboarding.
        if (SharePreference.getBoolean(PolaroidApplication.getContext(), "IS_ONBOARDING_STARTED")) {
            Copilot.getInstance().Report.logEvent(new OnBoardingEndedAnalyticsEvent("fromPush", "onboarding_ended"));
            SharePreference.putBoolean(PolaroidApplication.getContext(), "IS_ONBOARDING_STARTED", false);
        }
        // If the first known thing is this camera, update it; otherwise try to associate it
        Copilot.getInstance().Manage.CopilotConnect.Thing
                .fetchThings()
                .build()
                .execute(new RequestListener<List<ThingModel>, FetchThingsError>() {
                    @Override
                    public void success(List<ThingModel> thingModels) {
                        // Every returned thing is compared. If none is this camera, or the list
                        // is empty, the flow falls through to checkIfCanAssociate.
                        if (!AppUtil.isCollectionEmpty(thingModels)) {
                            for (ThingModel thingModel : thingModels) {
                                String physicalId = thingModel.getThingInfo().getPhysicalId();
                                if (physicalId.equals(CameraManager.this.cameraInfoModel.getMacAddress().replace(":", ""))) {
                                    // On a match the camera is recorded as associated and its
                                    // current status is pushed; the return keeps the flow from
                                    // also calling checkIfCanAssociate.
                                    thingId = physicalId;
                                    setThingToAssociate();
                                    // An unknown battery is sent as 0; for example, "85" becomes
                                    // 85, and null becomes 0.
                                    int batteryStatus = 0;
                                    if (CameraManager.this.cameraInfoModel.getBatteryStatus() != null) {
                                        batteryStatus = Integer.parseInt(CameraManager.this.cameraInfoModel.getBatteryStatus());
                                    }
                                    updateThingId(CameraManager.this.cameraInfoModel.getMacAddress().replace(":", ""), CameraManager.this.cameraInfoModel.getFirmware(), CameraManager.this.cameraInfoModel.getCameraModel(),
                                            batteryStatus);
                                    return;
                                }
                            }
                        }
                        checkIfCanAssociate(CameraManager.this.cameraInfoModel.getMacAddress().replace(":", ""), CameraManager.this.cameraInfoModel.getFirmware(), CameraManager.this.cameraInfoModel.getCameraModel());
                    }

                    @Override
                    public void error(FetchThingsError errorType) {
                        // The attempt has ended, so the next tryAssociate for this camera tries
                        // again.
                        deviceCurrentlyBeingAssociated = null;
                        switch (errorType) {
                            case RequiresRelogin:
                                break;
                            case ConnectivityError:
                                break;
                            case GeneralError:
                                break;
                        }
                    }
                });
    }

    /**
     * Sends one timestamped status entry, with the battery under BATTERY_STATUS_KEY as text (85
     * becomes "85"), along with the model as the name and the firmware. No callback changes any
     * state here.
     */
    private void updateThingId(final String physicalId, final String firmware, final String cameraModel, int batteryStatus) {

        List<ThingReportedStatusModel> stateList = new ArrayList<>();

        stateList.add(new ThingReportedStatusModel(new Date(System.currentTimeMillis()), Constants.BATTERY_STATUS_KEY, String.valueOf(batteryStatus)));
        Copilot.getInstance().Manage.CopilotConnect.Thing
                .updateThing(physicalId)
                .withName(cameraModel)
                .withFirmware(firmware)
                .withStatus(new ThingStatusModel(new Date(System.currentTimeMillis()), stateList))
                .build()
                .execute(new RequestListener<ThingModel, UpdateThingError>() {
                    @Override
                    public void success(ThingModel thingModel) {
                    }

                    @Override
                    public void error(UpdateThingError errorType) {
                        switch (errorType) {
                            case ThingNotFound:
                                break;
                            case ThingIsNotAssociated:
                                break;
                            case InvalidParameters:
                                break;
                            case RequiresRelogin:
                                break;
                            case ConnectivityError:
                                break;
                            case GeneralError:
                                break;
                        }
                    }
                });
    }

    /**
     * The success callback does not look inside canAssociateModel, so any success response goes
     * straight on to setAssociateThing.
     */
    private void checkIfCanAssociate(final String physicalId, final String firmware, final String cameraModel) {

        Copilot.getInstance().Manage.CopilotConnect.Thing
                .checkIfCanAssociate(physicalId)
                .build()
                .execute(new RequestListener<CanAssociateModel, CanAssociateThingError>() {
                    @Override
                    public void success(CanAssociateModel canAssociateModel) {
                        setAssociateThing(physicalId, firmware, cameraModel);

                    }

                    @Override
                    public void error(CanAssociateThingError errorType) {
                        // The attempt has ended, so the next tryAssociate for this camera tries
                        // again.
                        deviceCurrentlyBeingAssociated = null;
                        switch (errorType) {
                            case InvalidParameters:
                                break;
                            case RequiresRelogin:
                                break;
                            case ConnectivityError:
                                break;
                            case GeneralError:
                                break;
                        }
                    }
                });
    }

    private void setAssociateThing(String physicalId, String firmware, String cameraModel) {
        Copilot.getInstance().Manage.CopilotConnect.Thing
                .associateThing(physicalId, firmware, cameraModel)
                .build()
                .execute(new RequestListener<ThingModel, AssociateThingError>() {
                    @Override
                    public void success(ThingModel thingModel) {
                        // thingId takes the id from the server's response, while
                        // setThingToAssociate stores the model's MAC. Battery is not sent here;
                        // the next setBatteryStatus call uploads it.
                        thingId = thingModel.getThingInfo().getPhysicalId();
                        setThingToAssociate();
                    }

                    @Override
                    public void error(AssociateThingError errorType) {
                        // The attempt has ended, so the next tryAssociate for this camera tries
                        // again.
                        deviceCurrentlyBeingAssociated = null;
                        switch (errorType) {
                            case ThingAlreadyAssociated:
                                break;
                            case ThingNotAllowed:
                                break;
                            case InvalidParameters:
                                break;
                            case RequiresRelogin:
                                break;
                            case ConnectivityError:
                                break;
                            case GeneralError:
                                break;
                        }
                    }
                });
    }

    /**
     * Returns null until a fetch match or a successful association has run in this process.
     */
    public String getThingId() {
        return this.thingId;
    }

}
