/*
 * Two message priorities: Normal, and High.
 */
package cn.com.draletro.ledv2.common;

enum MsgPriority {
    Normal,
    
    /* 高优先级消息 */
    High,
}
