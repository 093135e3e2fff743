/*
 * Declares two callbacks: into, which receives a target ViewIndex, and leave, which takes no
 * argument.
 */
package cn.com.draletro.ledv2.myinterface;

import cn.com.draletro.ledv2.entity.ViewIndex;

public interface ISwitchPageIndex {

    void into(ViewIndex toIndex);

    void leave();
}
