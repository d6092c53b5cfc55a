/*
 * A plain View subclass that only stores a reference to its PersonalLayout and adds no drawing or
 * behaviour.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.view.View;

final class PersonalLayerView extends View {
         final PersonalLayout personalLayout;

        PersonalLayerView(PersonalLayout personalLayout,Context context){
            super(context);
            this.personalLayout = personalLayout;
        }

}
