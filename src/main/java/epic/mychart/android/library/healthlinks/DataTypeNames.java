/*
 * Looks up a flowsheet row type id in one enum table and returns its localized name, the Google
 * Fit scope it needs and its Health Connect record class. Ids it does not know give null, or a
 * generic name for display. Each lookup is a linear scan over the seven entries.
 */
package epic.mychart.android.library.healthlinks;

import android.content.Context;

import androidx.health.connect.client.records.BloodGlucoseRecord;
import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.WeightRecord;

import epic.mychart.android.library.R;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Maps flowsheet row types to their display name, Google Fit scope and Health Connect record type.
 * Systolic and diastolic readings are one blood pressure record (32105 names the pair).
 */
public final class DataTypeNames {

    private enum RowType {
        STEPS(32001, R.string.wp_health_data_type_steps, GoogleFitScope.ACTIVITY, StepsRecord.class),
        WEIGHT(32002, R.string.wp_health_data_type_weight, GoogleFitScope.BODY, WeightRecord.class),
        HEART_RATE(32003, R.string.wp_health_data_type_heart_rate, GoogleFitScope.BODY, HeartRateRecord.class),
        BLOOD_GLUCOSE(32004, R.string.wp_health_data_type_blood_glucose, GoogleFitScope.BLOOD_GLUCOSE, BloodGlucoseRecord.class),
        /**
         * Both halves map to the same BloodPressureRecord, so asking for each gives one record
         * class twice. Callers that collect into a set, as FitConnectHelper.requestPermissions
         * does, end up with a single permission.
         */
        SYSTOLIC(32007, R.string.wp_health_data_type_systolic, GoogleFitScope.BLOOD_PRESSURE, BloodPressureRecord.class),
        DIASTOLIC(32008, R.string.wp_health_data_type_diastolic, GoogleFitScope.BLOOD_PRESSURE, BloodPressureRecord.class),
        /**
         * The combined entry has a name but no scope and no record class, so both of those lookups
         * give null for it.
         */
        BLOOD_PRESSURE(32105, R.string.wp_health_data_type_blood_pressure, null, null);

        final int id;
        final int nameResId;
        final GoogleFitScope scope;
        final Class<? extends Record> recordType;

        RowType(int id, int nameResId, GoogleFitScope scope, Class<? extends Record> recordType) {
            this.id = id;
            this.nameResId = nameResId;
            this.scope = scope;
            this.recordType = recordType;
        }
    }

    private DataTypeNames() {
    }

    /**
     * Takes a boxed id so the Integer-taking lookups can pass null; null matches nothing and gives
     * null. The null check must come before rowType.id == id, which unboxes id.
     */
    private static RowType find(Integer id) {
        for (RowType rowType : RowType.values()) {
            if (id != null && rowType.id == id) {
                return rowType;
            }
        }
        return null;
    }

    /**
     * The row type's name; an unknown id gets the generic health data name.
     */
    public static String getDataTypeName(int id, Context context) {
        RowType rowType = find(id);
        // For example, 32002 gives the weight string, while an unlisted id such as 99999 gives the
        // generic debug name string.
        return context.getString(rowType != null ? rowType.nameResId : R.string.wp_health_data_debug_name);
    }

    public static GoogleFitScope getGoogleFitScope(Integer rowType) {
        RowType found = find(rowType);
        return found != null ? found.scope : null;
    }

    public static KClass<? extends Record> getHealthConnectRecordType(Integer rowType) {
        RowType found = find(rowType);
        // Converts the Java class to the KClass that Health Connect expects; both unknown ids and
        // 32105 give null.
        return found != null && found.recordType != null ? JvmClassMappingKt.getKotlinClass(found.recordType) : null;
    }
}
