/*
 * Plain holder for a single statement count, set through the constructor or the setter.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

/**
 * DTO untuk statistik statement
 */
public class StatementStatisticsDto {
    /**
     * Stays 0 when built with the no-argument constructor and never set.
     */
    private long totalStatements;

    public StatementStatisticsDto() {
    }

    public StatementStatisticsDto(long totalStatements) {
        this.totalStatements = totalStatements;
    }

    public long getTotalStatements() {
        return totalStatements;
    }

    public void setTotalStatements(long totalStatements) {
        this.totalStatements = totalStatements;
    }
}
