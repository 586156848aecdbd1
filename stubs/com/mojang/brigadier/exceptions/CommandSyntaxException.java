// Stand-in for Mojang brigadier's CommandSyntaxException: a command could not be parsed or run; the message says why.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
