package com.lorrilix.bollywoodfilms.interfaces;

/**
 * Callback fired with the position of a chosen item.
 */
public interface PipSelectedListener {

    void onPipSelected(int position);
}
