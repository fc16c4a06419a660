package com.pelralin.game.ui;

// the game list's adapter is not in this part of the program
public class GameItemLazyAdapter {
}
