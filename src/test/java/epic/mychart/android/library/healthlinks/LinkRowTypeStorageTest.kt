/*
 * Robolectric test of LinkRowTypeStorage's change tokens, kept per link id and row type. A read
 * returns only the requested row types that hold a non-empty token, and clearing one link leaves
 * the tokens of other links in place.
 */
package epic.mychart.android.library.healthlinks

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkRowTypeStorageTest {

    @Test
    fun savesReadsAndClearsTokensPerLink() {
        LinkRowTypeStorage.saveChangesToken("L", 1, "a")
        LinkRowTypeStorage.saveChangesToken("L", 2, "b")
        LinkRowTypeStorage.saveChangesToken("L", 2, "c")
        // An empty token is saved but read back as absent, so row type 3 never appears in a
        // result.
        LinkRowTypeStorage.saveChangesToken("L", 3, "")
        LinkRowTypeStorage.saveChangesToken("M", 1, "x")

        // Only enabled row types with a non-empty token are read; the last save wins.
        assertEquals(mapOf(1 to "a", 2 to "c"), LinkRowTypeStorage.getChangesTokens("L", intArrayOf(1, 2, 3, 4)))
        assertEquals(mapOf(2 to "c"), LinkRowTypeStorage.getChangesTokens("L", intArrayOf(2)))

        LinkRowTypeStorage.clearChangesTokens("L")
        assertEquals(emptyMap<Int, String>(), LinkRowTypeStorage.getChangesTokens("L", intArrayOf(1, 2, 3)))
        // Clearing link L did not touch link M's token for the same row type 1.
        assertEquals(mapOf(1 to "x"), LinkRowTypeStorage.getChangesTokens("M", intArrayOf(1)))
    }
}
