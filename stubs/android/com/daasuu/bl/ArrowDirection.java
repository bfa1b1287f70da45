// Stand-in for BubbleLayout's com.daasuu.bl.ArrowDirection (not served by any registry): the side of
// the bubble its arrow sticks out of.
package com.daasuu.bl;

public enum ArrowDirection {
    TOP
}
