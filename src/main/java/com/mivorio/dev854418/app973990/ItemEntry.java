package com.mivorio.dev854418.app973990;

// The entry a track row stands for; handed to the row's click listener.
public class ItemEntry {
}
