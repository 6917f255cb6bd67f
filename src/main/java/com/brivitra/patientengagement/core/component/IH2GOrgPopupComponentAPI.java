/*
 * Declares factories for organization pop-up dialogs built from a raw list of user databases and
 * an action string; one variant also sets whether non-click events dismiss it.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public interface IH2GOrgPopupComponentAPI extends IComponentAPI {
    DialogFragment createOrgPopup(List userDbs, String showMoreOrgsAction, boolean shouldDismissOnNonClickEvent);

    DialogFragment createOrgSelectPopup(List userDbs, String showMoreOrgsAction);
}
