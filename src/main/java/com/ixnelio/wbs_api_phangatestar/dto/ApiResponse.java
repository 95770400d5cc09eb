/*
 * Gives every endpoint one response shape: a success flag, a message, optional data and an
 * optional error detail, all built through the static factories rather than the constructor.
 */
package com.ixnelio.wbs_api_phangatestar.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Bentuk jawaban seragam untuk semua endpoint
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApiResponse<T> {

    private boolean success;
    private String message;
    private T data;

    // Detail of the failure, only set on errors
    private String error;

    public static <T> ApiResponse<T> success(String message, T data) {
        return new ApiResponse<>(true, message, data, null);
    }

    public static <T> ApiResponse<T> success(String message) {
        return new ApiResponse<>(true, message, null, null);
    }

    public static <T> ApiResponse<T> error(String message) {
        return new ApiResponse<>(false, message, null, null);
    }

    /**
     * This is the only factory that fills error, and the controllers pass an exception message to
     * it, which may be null.
     */
    public static <T> ApiResponse<T> error(String message, String error) {
        return new ApiResponse<>(false, message, null, error);
    }
}
