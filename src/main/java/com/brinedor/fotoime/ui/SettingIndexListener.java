/*
 * One callback, whose flag says whether the settings panel closed.
 */
package com.brinedor.fotoime.ui;

public interface SettingIndexListener {
    void onPanelClosed(boolean closed);
}
