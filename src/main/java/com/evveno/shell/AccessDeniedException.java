package com.evveno.shell;

import java.io.IOException;

/**
 * Access was refused: a sealed file whose check does not match, or a login the server denies.
 */
public class AccessDeniedException extends IOException
{
    public AccessDeniedException(String message)
    {
        super(message);
    }
}
