/*
 * Fixed set of report workflow states, each paired with a display label; the static helpers
 * validate and look up states by that label, not by the constant name.
 */
package com.ixnelio.wbs_api_phangatestar.enums;

/**
 * Enum untuk status laporan WBS
 */
public enum ReportStatus {
    DIBATALKAN("Dibatalkan"),
    DIKIRIM("Dikirim"),
    DISARING("Disaring"),
    INVESTIGASI_AWAL("Investigasi Awal"),
    DILAPORKAN("Dilaporkan"),
    INVESTIGASI_LANJUTAN("Investigasi Lanjutan"),
    BUAT_TIM("Buat Tim"),
    BUAT_LAPORAN("Buat Laporan"),
    KEPUTUSAN_TERAKHIR("Keputusan Terakhir");

    private final String displayName;

    ReportStatus(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get display name untuk UI
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get all status values sebagai array string
     */
    public static String[] getAllStatusValues() {
        // Builds a new array on each call in declaration order, so index 0 is "Dibatalkan" and the
        // length equals the nine constants.
        ReportStatus[] statuses = ReportStatus.values();
        String[] statusValues = new String[statuses.length];

        for (int i = 0; i < statuses.length; i++) {
            statusValues[i] = statuses[i].getDisplayName();
        }

        return statusValues;
    }
    
    /**
     * Validasi apakah status string valid
     */
    public static boolean isValidStatus(String status) {
        // Null, empty and whitespace-only input are rejected before the scan.
        if (status == null || status.trim().isEmpty()) {
            return false;
        }

        for (ReportStatus reportStatus : ReportStatus.values()) {
            // Matching trims the input and ignores case, so " investigasi awal " is valid, but the
            // constant name "INVESTIGASI_AWAL" is not, because its underscore never matches the
            // space in the label.
            if (reportStatus.getDisplayName().equalsIgnoreCase(status.trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get enum dari display name
     */
    public static ReportStatus fromDisplayName(String displayName) {
        // Unlike isValidStatus, blank input is not screened here; it matches no label and falls
        // through to null, so callers must null-check the result.
        if (displayName == null) {
            return null;
        }

        for (ReportStatus status : ReportStatus.values()) {
            if (status.getDisplayName().equalsIgnoreCase(displayName.trim())) {
                return status;
            }
        }

        return null;
    }
}
