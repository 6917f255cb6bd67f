package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

import java.util.function.Consumer;

/**
 * Implemented by the embedding app's Application to show its prominent disclosure before
 * permissions are requested.
 */
public interface IWPProminentDisclosureListener {
    /**
     * Returns whether the disclosure is shown; the callback then gets whether the user agreed.
     */
    boolean handleProminentDisclosure(Context context, String[] permissions, Consumer<Boolean> onResult);
}
