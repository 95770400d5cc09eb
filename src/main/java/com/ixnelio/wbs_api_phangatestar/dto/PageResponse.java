/*
 * Holds one page of results together with the facts a client needs to page through them.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Satu halaman hasil beserta informasi paginasinya
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageResponse<T> {

    private List<T> content;
    /**
     * Zero-based when filled from a Spring Data Page, so the first page is 0.
     */
    private int page;
    private int size;
    private long totalElements;
    private int totalPages;
    private boolean first;
    private boolean last;
    private boolean empty;
}
