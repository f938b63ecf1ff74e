// Stand-in for the game-center SDK's FullScreenGame (type only; no registry serves it).
package com.doodlemobile.gamecenter.fullscreen;

public class FullScreenGame {
}
