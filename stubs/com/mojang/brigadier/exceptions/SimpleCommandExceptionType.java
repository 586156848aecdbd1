// Stand-in for Mojang brigadier's SimpleCommandExceptionType: makes syntax exceptions with a fixed message.
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {
    private final String message;

    public SimpleCommandExceptionType(String message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }
}
