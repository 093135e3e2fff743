/*
 * An ImageButton that carries a work mode and grow phase, both set once in the constructor and
 * returned unchanged by the getters; with no setters, the pair stays fixed for the button's
 * lifetime.
 */
package cn.com.draletro.ledv2.wiget;

import android.content.Context;
import android.widget.ImageButton;

import cn.com.draletro.ledv2.entity.GrowPhase;
import cn.com.draletro.ledv2.entity.WorkMode;

public class MyImageButton extends ImageButton {
    private WorkMode workMode;
    private GrowPhase growPhase;

    public MyImageButton(Context context,WorkMode workMode,GrowPhase growPhase) {
        super(context);
        this.workMode =workMode;
        this.growPhase=growPhase;
    }

    public WorkMode getWorkMode() {
        return workMode;
    }

    public GrowPhase getGrowPhase() {
        return growPhase;
    }
}
