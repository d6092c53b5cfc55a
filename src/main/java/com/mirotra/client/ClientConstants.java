/*
 * Declares an empty final class with no members of its own.
 */
package com.mirotra.client;

public final class ClientConstants {
}
