/*
 * Pairs a display name with a prepared request; toString returns the name, which spinner adapters
 * display.
 */
package cn.com.draletro.ledv2.activity;

import cn.com.draletro.ledv2.entity.Request;

class CmdEntity {
    public String Name;
    public Request Request;

    public CmdEntity(String name, Request request) {
        this.Name = name;
        this.Request = request;
    }

    @Override
    public String toString() {
        return Name;
    }
}
