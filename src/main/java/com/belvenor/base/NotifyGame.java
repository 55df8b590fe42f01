package com.belvenor.base;

/**
 * Handed to the SDK plugin at init, for what the plugin has to tell the game.
 */
public interface NotifyGame {
}
