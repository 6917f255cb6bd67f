/*
 * Declares a fragment factory and an access query for the happening-soon view, both scoped to one
 * encounter.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IHappeningSoonComponentAPI extends IComponentAPI {
    Fragment createHappeningSoonFragment(EncounterContext encounterContext);

    ComponentAccessResult getHappeningSoonAccess(EncounterContext encounterContext);
}
