package com.dorsadex.utils.validator.web;

import lombok.Data;

/**
 * The outcome of an HTTP check: the body, the status code and text, and the checked URL.
 */
@Data
public class ValidationResponse {
    private String content;
    private Integer code;
    private String message;
    private String url;
}
