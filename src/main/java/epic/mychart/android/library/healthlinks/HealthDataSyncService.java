package epic.mychart.android.library.healthlinks;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The service the health-data sync job runs in (see {@link GoogleFitJobManager}). Reading the
 * health data and uploading it to the org server are not part of this code base, so a run ends
 * at once and the periodic job simply stays scheduled.
 */
public class HealthDataSyncService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
