/*
 * The kinds of player; STREAM is the only value.
 */
package com.mivorio.dev854418.app973990;

public enum PlayerType { STREAM }
