/*
 * Holds a care provider's name and specialty, as handed to its constructor, for
 * ProviderViewBuilder to show.
 */
package epic.mychart.android.library.sharedmodel;

/**
 * A care provider, as a provider view shows it.
 */
public class Provider {
    private final String name;
    private final String specialty;

    /**
     * Only name and specialty are read; the other arguments are not stored.
     */
    public Provider(String providerId, String name, String photoUrl, String specialty, String department, boolean isPcp, boolean canSchedule,
                    boolean canMessage, boolean isExternal, String organizationId, boolean showPhoto, String phoneNumber, String address, boolean isFavorite) {
        this.name = name;
        this.specialty = specialty;
    }

    public String getName() {
        return name;
    }

    public String getSpecialty() {
        return specialty;
    }
}
