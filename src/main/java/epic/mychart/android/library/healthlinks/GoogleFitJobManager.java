/*
 * Manages the single periodic health-data sync job kept in Android's JobScheduler, storing the
 * link state for that job in the job's PersistableBundle extras. These extras hold the org id, the
 * wprId, the server URL, the wifi-only flag, the external source, the linked id, the refresh
 * token, and the enabled and disabled row-type lists. Callers read that state back through the
 * pending job. To change it, they edit the bundle and call scheduleJob, which cancels the old job
 * and schedules a new one under the same fixed id. Row lists are rebuilt against the account's
 * linked row types. New rows lead either to a Google Fit dialog or to a Health Connect permission
 * request, whose result is filed back into the extras.
 */
package epic.mychart.android.library.healthlinks;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PersistableBundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.DeepLinkRequest;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.DeviceUtils;
import epic.mychart.android.library.utilities.PreferenceUtils;
import epic.mychart.android.library.utilities.SessionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

/**
 * Wrapper class to help with interaction with the {@link JobScheduler}.
 * It keeps <b><u>at-most</u></b> a single health data sync job in the job scheduler at a time.
 */
public final class GoogleFitJobManager {
    /**
     * Fixed id used for every lookup, schedule and cancel, so at most one job with this id is
     * pending and each scan of pending jobs looks only for it.
     */
    static final int JOB_ID = 993314966;

    /**
     * Obtained once from the context. Every query and schedule in the instance methods goes
     * through it.
     */
    private final JobScheduler jobScheduler;

    /**
     * Used to build the job's ComponentName and to get the Health Connect client when permissions
     * are requested.
     */
    private Context context;

    public GoogleFitJobManager(Context context) {
        this.context = context;
        jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Rewrites the server URL stored in the pending job's extras. It does nothing when either
     * argument is null or empty, when the stored org id is not exactly equal to org (a plain
     * equals, unlike matchesOrgId), or when the stored URL already equals newDefaultAuthHost.
     */
    public static void updateServerUrl(Context context, String org, String newDefaultAuthHost) {
        if (!StringUtils.isNullOrEmpty(org) && !StringUtils.isNullOrEmpty(newDefaultAuthHost)) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() == JOB_ID ) {
                    PersistableBundle oldExtras = job.getExtras();

                    String oldOrgId = oldExtras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
                    boolean orgNameMatches = oldOrgId.equals(org);

                    String oldDefaultAuthHost = oldExtras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "");
                    boolean serverInfoMatches = oldDefaultAuthHost.equals(newDefaultAuthHost);

                    // Either break ends the scan without touching the job. Only a job for the same
                    // org with a different URL reaches the reschedule below.
                    if (!orgNameMatches) {
                        // Current job is not associated with the same org we are signed into.
                        break;
                    }
                    else if (serverInfoMatches) {
                        // Current job is already up to date
                        break;
                    }

                    // The same bundle with the new URL is rescheduled under the same id, which
                    // replaces the pending job. All the other extras carry over.
                    GoogleFitJobManager manager = new GoogleFitJobManager(context);
                    oldExtras.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", newDefaultAuthHost);
                    manager.scheduleJob(oldExtras);
                }
            }
        }
    }

    /**
     * Helper function to schedule the toSchedule job. If a job was already scheduled in the
     * job scheduler, it is cancelled first and then replaced.
     * @param jobExtras The bundle to be passed as extras to the JobService.
     *                  (see: {@link JobInfo.Builder#setExtras(PersistableBundle)})
     */
    void scheduleJob(PersistableBundle jobExtras) {
        // A missing wifi-only key reads as wifi-only, so a bundle without the flag yields an
        // unmetered-network constraint.
        boolean wifiOnly = isWifiOnly(jobExtras);

        ComponentName componentName = new ComponentName(context, HealthDataSyncService.class);
        // Builds a job that repeats every 30 minutes and has no charging or idle constraint.
        // setPersisted(true) keeps it across device reboots.
        JobInfo toSchedule = new JobInfo.Builder(JOB_ID, componentName)
                .setRequiredNetworkType(getNetworkType(wifiOnly))
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(30L))
                .setExtras(jobExtras)
                .build();

        // The existing job is cancelled before the new one is scheduled, so the scheduler never
        // holds two entries for this id.
        if (hasPendingJob()) {
            cancelScheduledJob();
        }
        jobScheduler.schedule(toSchedule);
    }

    /**
     * Returns the extras of the pending sync job, or null when none is pending. Callers edit this
     * bundle and pass it back to scheduleJob to persist changes.
     */
    private PersistableBundle getPendingJobExtras() {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return job.getExtras();
            }
        }
        return null;
    }

    /**
     * Files each new row type as enabled or disabled based on the Google sign-in permission for
     * its scope, and returns only the rows newly filed as disabled. It returns an empty list, and
     * saves nothing, when no Google account is signed in or no job is pending. Example: with
     * newRows [A, B], where A's scope is granted and B's is not, A is added to the enabled rows, B
     * to the disabled rows, and the result is [B].
     */
    public ArrayList<Integer> enableNewGoogleFitRows(Context context, ArrayList<Integer> newRows) {
        ArrayList<Integer> newDisabledRows = new ArrayList<>();

        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleAccount == null) {
            // The user is not signed in to Google
            return newDisabledRows;
        }

        PersistableBundle googleFitJobExtras = getPendingJobExtras();
        if (googleFitJobExtras == null) {
            return newDisabledRows;
        }

        List<Integer> googleFitJobPersistedEnabledRows = getIntList(googleFitJobExtras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List<Integer> googleFitJobPersistedDisabledRows = getIntList(googleFitJobExtras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        // Rows with no scope, with a disabled scope, or already in either stored list are skipped.
        // They are neither saved nor returned.
        for (Integer rowType : newRows) {
            GoogleFitScope scope = DataTypeNames.getGoogleFitScope(rowType);
            if (scope == null) {
                // Skip row types that do not have a scope
                continue;
            }
            if (!scope.isEnabled()) {
                // Skip row types that have a scope but not enabled
                continue;
            }

            // If the row type is new but not in the JobScheduler, then it is definitely new
            // and we should prompt the user
            if (googleFitJobPersistedEnabledRows.contains(rowType) || googleFitJobPersistedDisabledRows.contains(rowType)) {
                // The row type is not new
                continue;
            }

            boolean hasPermission = GoogleSignIn.hasPermissions(googleAccount, scope.getScope());
            if (hasPermission) {
                googleFitJobPersistedEnabledRows.add(rowType);
            }
            else {
                googleFitJobPersistedDisabledRows.add(rowType);
                newDisabledRows.add(rowType);
            }
        }
        // Both lists are written back and the job is rescheduled on every call that gets this far,
        // even when no row was added.
        googleFitJobExtras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows",
                googleFitJobPersistedEnabledRows.stream().mapToInt(Integer::intValue).toArray());
        googleFitJobExtras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows",
                googleFitJobPersistedDisabledRows.stream().mapToInt(Integer::intValue).toArray());
        scheduleJob(googleFitJobExtras);
        return newDisabledRows;
    }

    /**
     * Examines only the first pending job with the sync id, and breaks after it whatever the
     * outcome. Nothing happens unless the stored org matches by prefix (matchesOrgId) and the
     * stored wprId matches exactly. Rows linked on the account but not yet in either stored list
     * count as new. Stored rows that are no longer linked are pruned.
     */
    public void showNewRowsPrompt(Fragment prepromptDialogHost, ActivityResultLauncher activityResultLauncher) {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() != JOB_ID) {
                continue;
            }

            PersistableBundle jobExtras = job.getExtras();
            String persistedOrgId = jobExtras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
            String org = CustomStrings.getOrgId();
            boolean orgMatches = matchesOrgId(persistedOrgId, org);
            String persistedWprId = jobExtras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "");
            String wprId = SessionUtils.getWprId();
            boolean wprIdMatches = persistedWprId.equals(wprId);

            if (orgMatches && wprIdMatches) {
                ExternalAccountInfo accountInfo = ExternalAccountInfo.getInstance();
                List<Integer> linkedRowTypes = Arrays.stream(accountInfo.getLinkedRowTypes()).boxed().collect(Collectors.toList());
                List<Integer> persistedEnabledRows = getIntList(jobExtras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
                List<Integer> persistedDisabledRows = getIntList(jobExtras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
                ArrayList<Integer> newRows = new ArrayList<>();

                for (int linkedRowType : linkedRowTypes) {
                    if (!persistedEnabledRows.contains(linkedRowType) && !persistedDisabledRows.contains(linkedRowType)) {
                        newRows.add(linkedRowType);
                    }
                }

                boolean dirty = false;
                // Walks backward so that removing index i does not shift the entries still to be
                // visited. Because i is an int, remove(i) removes by position, not by value.
                for (int i = persistedEnabledRows.size() - 1; i >= 0; i--) {
                    Integer persistedEnabledRow = persistedEnabledRows.get(i);
                    if (!linkedRowTypes.contains(persistedEnabledRow)) {
                        persistedEnabledRows.remove(i);
                        dirty = true;
                    }
                }

                for (int i = persistedDisabledRows.size() - 1; i >= 0; i--) {
                    Integer persistedDisabledRow = persistedDisabledRows.get(i);
                    if (!linkedRowTypes.contains(persistedDisabledRow)) {
                        persistedDisabledRows.remove(i);
                        dirty = true;
                    }
                }

                // The job is rescheduled only when pruning removed something. This save happens
                // before the context and new-row checks, so it persists even when no prompt
                // follows.
                if (dirty) {
                    jobExtras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows",
                            persistedEnabledRows.stream().mapToInt(Integer::intValue).toArray());
                    jobExtras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows",
                            persistedDisabledRows.stream().mapToInt(Integer::intValue).toArray());
                    scheduleJob(jobExtras);
                }

                // Uses the fragment's current context. A detached fragment ends the method after
                // any pruning has already been saved.
                Context localContext = prepromptDialogHost.getContext();
                if (localContext == null) {
                    return; // fragment no longer attached to a context, bail
                }

                if (newRows.isEmpty()) {
                    return;
                }
                FlowsheetReadingExternalSource linkedSource = accountInfo.getExternalSource();
                if (linkedSource == FlowsheetReadingExternalSource.GOOGLE_FIT) {
                    // This call also saves the new rows into the job. Only rows lacking Google
                    // permission come back, and only those trigger the dialog.
                    ArrayList<Integer> changed = enableNewGoogleFitRows(localContext, newRows);
                    if (changed.isEmpty()) {
                        // An empty changed set means there weren't any changes, so we don't need to display the dialog
                        return;
                    }

                    String title = "";
                    Object[] arr = new Object[4];
                    // The order of these four arguments must match the placeholders of the format
                    // string resource.
                    arr[0] = HealthDataLogger.describeDataTypes(localContext, changed);
                    arr[1] = SessionUtils.getAppName();
                    arr[2] = TrackMyHealthUtils.getLinkStatusText(localContext, isLinkedToCurrentOrg());
                    arr[3] = localContext.getString(R.string.wp_google_fit_name);
                    String message = localContext.getString(R.string.wp_health_links_new_rows_available_to_sync, arr);
                    String primaryButtonTitle = "";
                    String negativeButtonTitle = "";

                    AlertDialogHelper.showDialog(prepromptDialogHost.getContext(), title, message, primaryButtonTitle, negativeButtonTitle, new AlertDialogHelper.DialogListener() {
                        @Override
                        public void onCancelClick(DialogInterface dialogInterface, int i) {
                        }

                        @Override
                        public void onConfirmClick(DialogInterface dialogInterface, int i) {
                            // Launch health links settings
                            HashMap<String, String> params = new HashMap<>();
                            params.put("trySignIn", "true"); // Ask the settings page to prompt the sign-in flow
                            DeepLinkRequest destination = DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, params);
                            DeepLinkManager.launchDeepLink(localContext, destination);
                        }

                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                        }
                    });


                } else {
                    // Without a launcher the Health Connect request is skipped, and the new rows
                    // stay unrecorded until a later call.
                    if (activityResultLauncher == null) {
                        return;
                    }
                    Set<Integer> changed = new HashSet<>(newRows);
                    // The request's result is delivered to healthConnectPermissionCallback, which
                    // files the rows through syncHealthConnectPermissions.
                    FitConnectHelper.requestPermissions(changed, androidx.health.connect.client.HealthConnectClient.getOrCreate(context), prepromptDialogHost, activityResultLauncher, healthConnectPermissionCallback);
                }
            }
            // Only the first job with the sync id is handled, whether or not the org and user
            // matched.
            break;
        }
    }

    /**
     * grantedPermissions holds the granted permission strings. Every linked row that has a Health
     * Connect record type and is not yet recorded is filed as enabled if its permission is in
     * grantedPermissions, otherwise as disabled. This covers every such row, not only the ones
     * just requested. Already recorded rows keep their state.
     */
    public void syncHealthConnectPermissions(Set<String> grantedPermissions) {
        // Without a pending job nothing is recorded, and the granted set is ignored.
        PersistableBundle extras = getPendingJobExtras();
        if (extras == null) {
            return;
        }

        List<Integer> enabledRows = getIntList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");
        List<Integer> disabledRows = getIntList(extras, "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows");
        int[] linkedRowTypes = ExternalAccountInfo.getInstance().getLinkedRowTypes();

        for (int linkedRowType : linkedRowTypes) {
            // Row types with no Health Connect record type are left out of both lists.
            KClass dataType = DataTypeNames.getHealthConnectRecordType(linkedRowType);
            if (dataType == null) {
                continue;
            }
            if (enabledRows.contains(linkedRowType) || disabledRows.contains(linkedRowType)) {
                continue;
            }

            // A row counts as granted when the read permission string for its record type is in
            // the granted set. Write permissions play no part.
            if (grantedPermissions.contains(androidx.health.connect.client.permission.HealthPermission.getReadPermission(dataType))) {
                enabledRows.add(linkedRowType);
            } else {
                disabledRows.add(linkedRowType);
            }
        }

        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows",
                enabledRows.stream().mapToInt(Integer::intValue).toArray());
        extras.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows",
                disabledRows.stream().mapToInt(Integer::intValue).toArray());
        scheduleJob(extras);
    }

    /**
     * Casts the launcher's result to a set of permission strings and hands it to
     * syncHealthConnectPermissions.
     */
    public final ActivityResultCallback healthConnectPermissionCallback = permissions -> syncHealthConnectPermissions((Set<String>) permissions);

    /**
     * Checks that the orgId's match, ignoring everything from the first '-' on in each of them.
     */
    private boolean matchesOrgId(String a, String b) {
         // Example: "ORG-1" and "ORG-2" are both cut to "ORG" and match. "ORG" matches "ORG-9" as
         // well. A string with no '-' is compared whole.
         int delimiterIndexA = a.indexOf('-');
         int delimiterIndexB = b.indexOf('-');

         if (delimiterIndexA > -1) {
             a = a.substring(0, delimiterIndexA);
         }
         if (delimiterIndexB > -1) {
             b = b.substring(0, delimiterIndexB);
         }

         return b.equals(a);
    }

    /**
     * Returns whether there is a pending job that matches the current org and user
     * @return True if the org and user match, false otherwise
     */
    public boolean isLinkedToCurrentOrg() {
        // Check that id's match
        String localOrgId = CustomStrings.getOrgId();
        // Org is compared by prefix through matchesOrgId, and the wprId must be equal exactly.
        String wprId = SessionUtils.getWprId();
        return hasJobForOrgAndUser(localOrgId, wprId);
    }

    /**
     * Only the org prefix is checked, not the user. The first job with the sync id decides the
     * result, and false means no such job is pending.
     */
    public boolean hasJobForOrg(String localOrgId) {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() != JOB_ID) {
                continue;
            }

            PersistableBundle extras = job.getExtras();
            String persistedOrgId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
            return matchesOrgId(persistedOrgId, localOrgId);
        }
        return false;
    }

    /**
     * Both the org (by prefix) and the user id (exactly) must match on the first job with the sync
     * id. A missing id in the extras reads as "", which matches only an empty argument.
     */
    public boolean hasJobForOrgAndUser(String localOrgId, String localUserId) {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() != JOB_ID) {
                continue;
            }

            PersistableBundle extras = job.getExtras();
            String persistedOrgId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");
            boolean orgIdMatches = matchesOrgId(persistedOrgId, localOrgId);
            String persistedWprId = extras.getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", "");
            boolean wprIdMatches = persistedWprId.equals(localUserId);
            return orgIdMatches && wprIdMatches;
        }
        return false;
    }

    /**
     * Returns whether the sync job has been scheduled
     * @return True if a job is scheduled, false otherwise
     */
    public boolean isScheduled() {
        // True whenever a job with the sync id is pending, regardless of which org or user it
        // belongs to.
        return hasPendingJob();
    }

    /**
     * Helper function to check if there is a pending job matching {@code JOB_ID}
     * @return True if job was found, false otherwise
     */
    private boolean hasPendingJob() {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Helper function to check if the specified {@code PersistableBundle} contains the flag
     * for requiring wifi
     * @param extras The {@code PersistableBundle} to search
     * @return True if wifi-only is required, false otherwise
     */
    private boolean isWifiOnly(PersistableBundle extras) {
        // A missing key defaults to 1, and any nonzero value means wifi-only. Only an explicit 0
        // allows any network.
        return extras.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;
    }

    private int getNetworkType(boolean wifiOnly) {
        // Wifi-only maps to the unmetered-network constraint, and everything else maps to any
        // network.
        return wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;
    }

    /**
     * Returns the enabled or disabled row array of a job linked to the current org and user. It
     * returns null instead of an empty array when the job is not linked, is absent, or its array
     * is missing or empty.
     */
    private int[] getSyncRows(boolean isEnabled) {
        if (!isLinkedToCurrentOrg()) {
            return null;
        }
        else {
            String extraName = isEnabled ? "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows" : "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows";
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() != JOB_ID) {
                    continue;
                }

                PersistableBundle extras = job.getExtras();
                int[] rows = extras.getIntArray(extraName);
                if (rows != null && rows.length != 0) {
                    return rows;
                }
                break;
            }
        }
        return null;
    }

    /**
     * Returns "" when the job is not linked to the current org and user, when no job is pending,
     * or when the key is absent.
     */
    private String getPendingJobString(String key) {
        if (isLinkedToCurrentOrg()) {
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() == JOB_ID) {
                    PersistableBundle extras = job.getExtras();
                    return extras.getString(key, "");
                }
            }
            return "";
        }
        else {
            return "";
        }
    }

    /**
     * Missing or empty arrays become a new empty list, so callers can always add to the result.
     */
    private List<Integer> getIntList(PersistableBundle psb, String key) {
        int[] array = psb.getIntArray(key);
        if (array == null || array.length == 0) return new ArrayList<>();
        return Arrays.stream(array).boxed().collect(Collectors.toList());
    }

    /**
     * Returns whether this job should only perform uploads and downloads when the device is connected to wifi. This
     * returns true unless the pending job for the current org and user has wifi-only turned off.
     */
    boolean isWifiOnlyRequired() {
        // Returns true whenever the pending job is not linked to the current org and user, even if
        // that job has wifi-only turned off.
        if (!isLinkedToCurrentOrg()) {
            // We are not linked to the current org and user. We should return the default value which is true.
            return true;
        }

        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() != JOB_ID) {
                continue;
            }

            return isWifiOnly(job.getExtras());
        }

        return true;
    }

    public void cancelScheduledJob() {
        // The linked id is read before cancelling, because getPendingJobString finds it only while
        // the job is still pending. The device link is cleared even when no job was pending.
        String linkedId = getLinkedId();
        if (hasPendingJob()) {
            FlowsheetReadingExternalSource source = getExternalSource();
            // Changes tokens are cleared only for a Health Connect job, and the source must be
            // read before cancel while the job's extras are still there.
            if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                LinkRowTypeStorage.clearChangesTokens(linkedId);
            }
            jobScheduler.cancel(JOB_ID);
        }
        DeviceUtils.clearDeviceLink(linkedId);
    }

    /**
     * If the account lists this device's linked id, removes that entry and returns without
     * cancelling the job. When the job is not linked to the current org and user, it also unlinks
     * the device through the API and removes the stored linked-account preference. If the device
     * is not listed, the job is cancelled only when it is linked to the current org and user.
     */
    public void removeLinkedDevice() {
        String localLinkedId = DeviceUtils.getDeviceLinkedId();
        ExternalAccountInfo accountInfo = ExternalAccountInfo.getInstance();
        List<LinkedDevice> linkedDevices = accountInfo.getLinkedDevices();
        for (int i = 0; i < linkedDevices.size(); i++) {
            String linkedId = linkedDevices.get(i).getLinkedId();
            if (localLinkedId.equals(linkedId)) {
                linkedDevices.remove(i);
                if (!isLinkedToCurrentOrg()) {
                    LinkedDeviceApi.unlinkDevice(DeviceUtils.getDeviceLinkedId(), accountInfo.getExternalSource(), null);
                    PreferenceUtils.remove(TrackMyHealthUtils.getLinkedAccountKey(accountInfo.getExternalSource()));
                }
                return;
            }
        }

        if (isLinkedToCurrentOrg()) {
            cancelScheduledJob();
        }
    }

    /**
     * True only when the pending job is not linked to the current org and user, and the stored
     * value for this source equals the current org id followed directly by the wprId.
     */
    public boolean isLinkedToSource(FlowsheetReadingExternalSource source) {
        String accountLastWprId = PreferenceUtils.getString(TrackMyHealthUtils.getLinkedAccountKey(source), "");
        return !isLinkedToCurrentOrg() && accountLastWprId.equals(CustomStrings.getOrgId() + SessionUtils.getWprId());
    }


    /**
     * Returns null, never an empty array, when there are no disabled rows or no linked job.
     */
    public int[] getDisabledRows() {
        return getSyncRows(false);
    }

    /**
     * Returns null, never an empty array, when there are no enabled rows or no linked job.
     */
    public int[] getEnabledRows() {
        return getSyncRows(true);
    }

    /**
     * Returns UNKNOWN when no job is pending. A pending job without the source key is treated as
     * Google Fit.
     */
    public FlowsheetReadingExternalSource getExternalSource() {
        FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.UNKNOWN;
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                PersistableBundle extras = job.getExtras();
                externalSource = FlowsheetReadingExternalSource.getExternalSource(extras.getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
            }
        }
        return externalSource;
    }

    /**
     * Returns "" unless the pending job is linked to the current org and user.
     */
    public String getLinkedId() {
        return getPendingJobString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid");
    }

    /**
     * Returns "" unless the pending job is linked to the current org and user.
     */
    public String getRefreshToken() {
        return getPendingJobString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken");
    }
}
