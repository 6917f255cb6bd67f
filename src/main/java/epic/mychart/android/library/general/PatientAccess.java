package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A patient the logged-in user may see: the user's own record (primary) or a proxy access.
 */
public class PatientAccess implements IPEPatient, IPEPatientIndex, Serializable {
    private final String accountId;
    private final String encryptedIdentifier;
    private final String name;
    private final boolean primary;
    private final ArrayList<String> securityPoints;
    private final int index;

    /**
     * @param index position in the session's patient access list; -1 for the user's own record
     */
    public PatientAccess(String accountId, String encryptedIdentifier, String name, boolean primary, List<String> securityPoints, int index) {
        this.accountId = accountId;
        this.encryptedIdentifier = encryptedIdentifier;
        this.name = name;
        this.primary = primary;
        this.securityPoints = securityPoints != null ? new ArrayList<>(securityPoints) : new ArrayList<>();
        this.index = index;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEncryptedIdentifier() {
        return encryptedIdentifier;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public String getWPRID() {
        return accountId;
    }

    @Override
    public String getPatientIndex() {
        return String.valueOf(index);
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return securityPoints.contains(securityPoint);
    }

    /**
     * The server sends no photos, so the load always fails.
     */
    @Override
    public void getPhoto(Context context, boolean forceRefresh, IImageLoaderListener listener) {
        listener.onImageLoadFailed(null);
    }
}
