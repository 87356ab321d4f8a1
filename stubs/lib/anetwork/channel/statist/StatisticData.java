/*
 * Stand-in for StatisticData of the Alibaba network SDK bundled in Umeng push
 * (anetwork.channel.statist.StatisticData), the serializable statistics of a request; the push SDK
 * is not used here (see com.umeng.message.PushAgent).
 */
package anetwork.channel.statist;

import java.io.Serializable;

public class StatisticData implements Serializable {
    private static final long serialVersionUID = 1L;
}
