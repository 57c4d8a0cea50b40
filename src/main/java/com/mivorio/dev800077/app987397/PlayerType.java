package com.mivorio.dev800077.app987397;

/** How the player plays its tracks. */
public enum PlayerType { STREAM }
