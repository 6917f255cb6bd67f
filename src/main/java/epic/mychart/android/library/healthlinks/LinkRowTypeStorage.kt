/*
 * Persists a changes token per link and row type in SharedPreferences, under keys built from the
 * link id and the row type number. Alongside the tokens, a string set per link records which row
 * types have a token, so clearChangesTokens can find and remove them all. saveChangesToken writes
 * a token and records its row type, getChangesTokens reads tokens back for the requested row
 * types, and clearChangesTokens deletes the tokens and then the set.
 */
package epic.mychart.android.library.healthlinks

import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.utilities.SharedPreferenceUtil

import java.util.HashMap

/**
 * Stores a changes token for each row type synced for a given link.
 */
class LinkRowTypeStorage {

    /**
     * An object for accessing data saved in SharedPreferences.
     */
    companion object Accessor {
        /**
         * For link "L" and row type 5, the keys are "LRowTypeSet" and "LChangesToken5".
         */
        private fun rowTypeSetKey(linkId: String) = "${linkId}RowTypeSet"
        private fun changesTokenKey(linkId: String, rowType: Int) = "${linkId}ChangesToken${rowType}"

        private fun getRowTypeSet(linkId: String) = SharedPreferenceUtil.getStringSet(rowTypeSetKey(linkId))
        private fun setRowTypeSet(linkId: String, rowTypes: Set<String>) =
            SharedPreferenceUtil.setStringSet(rowTypeSetKey(linkId), rowTypes)
        private fun removeRowTypeSet(linkId: String) {
            SharedPreferenceUtil.remove(rowTypeSetKey(linkId))
        }

        @JvmStatic
        fun saveChangesToken(
            linkId: String,
            rowType: Int,
            changesToken: String?
        ) {
            // The token is written even when it is null.
            SharedPreferenceUtil.setString(changesTokenKey(linkId, rowType), changesToken)

            // Also track that this rowType has a stored changes token for the link
            getRowTypeSet(linkId)?.run {
                if (!contains(rowType.toString())) {
                    add(rowType.toString())
                    setRowTypeSet(linkId, this)
                }
            }
        }

        @JvmStatic
        fun clearChangesTokens(linkId: String) {
            getRowTypeSet(linkId)?.run {
                forEach { s ->
                    s.toIntOrNull()?.run {
                        SharedPreferenceUtil.remove(changesTokenKey(linkId, this))
                    }
                }
                removeRowTypeSet(linkId)
            }
        }

        /**
         * Only row types in enabledRowTypes are looked up, so tokens stored for other types stay
         * in storage and are not returned. Missing keys read as "" and, like empty tokens, are
         * left out of the map.
         */
        fun getChangesTokens(linkId: String, enabledRowTypes: IntArray): Map<Int, String> =
            HashMap<Int, String>().apply {
                enabledRowTypes.forEach { rowType ->
                    SharedPreferenceUtil.getString(changesTokenKey(linkId, rowType), "")
                        .run {
                            if (!StringUtils.isNullOrEmpty(this)) {
                                put(rowType, this)
                            }
                        }
                }
            }
    }
}
