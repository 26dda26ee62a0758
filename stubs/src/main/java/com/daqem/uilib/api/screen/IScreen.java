// Stand-in for uilib's IScreen: a screen that holds uilib components and widgets.
package com.daqem.uilib.api.screen;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.widget.IWidget;

public interface IScreen {
    /** Drawn each frame, in the order components and widgets were added, until the screen is rebuilt. */
    void addComponent(IComponent component);

    /** Drawn like a component and also receives the screen's input. */
    void addWidget(IWidget widget);
}
