/*
 * Checks the two display-name lookups of ReportStatus: both trim and ignore case, and both reject
 * null, blank and any text that is not a whole display name.
 */
package com.ixnelio.wbs_api_phangatestar.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReportStatusTest {

    @Test
    void isValidStatusTrimsAndIgnoresCaseButRefusesBlankAndUnknown() {
        assertTrue(ReportStatus.isValidStatus(" investigasi AWAL "));
        assertFalse(ReportStatus.isValidStatus(null));
        assertFalse(ReportStatus.isValidStatus("  "));
        // A partial display name is refused.
        assertFalse(ReportStatus.isValidStatus("Investigasi"));
    }

    @Test
    void fromDisplayNameTrimsAndIgnoresCaseAndAnswersNullOtherwise() {
        assertEquals(ReportStatus.BUAT_TIM, ReportStatus.fromDisplayName(" buat tim "));
        assertNull(ReportStatus.fromDisplayName(null));
        assertNull(ReportStatus.fromDisplayName(" "));
        // The constant's own name is not its display name, so it gives null.
        assertNull(ReportStatus.fromDisplayName("BUAT_TIM"));
    }
}
