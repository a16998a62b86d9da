package com.dorsadex.utils.security;

import lombok.Value;

/**
 * A user name with its password.
 */
@Value
public class Credentials {
    String username;
    String password;
}
