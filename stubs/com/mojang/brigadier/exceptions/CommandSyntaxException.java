// Stand-in for Brigadier's CommandSyntaxException; not the library's code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        // Brigadier's message adds the input position; this one does not.
        super(message, null, false, false);
    }
}
