/*
 * Mutable description of a container ask: size, priority and optional locality hints, read by
 * ContainerManager.request. The node and rack arrays are cloned on set and on get, so callers
 * never share the stored arrays. The setters need non-null arrays, and the getters return null
 * when nothing was set.
 */
package com.weltavia.dcfs.core.ctmgr;

import java.util.Arrays;

public class ContainerRequestBody
{
    private int memory;
    private int vcore;
    private String[] nodes = null;
    private String[] racks = null;
    /**
     * Stays -1 unless set; ContainerManager's overloads always set it.
     */
    private int priority = -1;
    private boolean relaxLocality = true;

    public int getMemory()
    {
        return memory;
    }

    public void setMemory(int memory)
    {
        this.memory = memory;
    }

    public int getVcore()
    {
        return vcore;
    }

    public void setVcore(int vcore)
    {
        this.vcore = vcore;
    }

    public String[] getNodes()
    {
        return nodes == null ? null : nodes.clone();
    }

    public void setNodes(String[] nodes)
    {
        this.nodes = nodes.clone();
    }

    public String[] getRacks()
    {
        return racks == null ? null : racks.clone();
    }

    public void setRacks(String[] racks)
    {
        this.racks = racks.clone();
    }

    public boolean isRelaxLocality()
    {
        return relaxLocality;
    }

    public void setRelaxLocality(boolean relaxLocality)
    {
        this.relaxLocality = relaxLocality;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints null arrays as "null".
        return "Request {"
                + "memory=" + memory
                + ", vcore=" + vcore
                + ", nodes=" + Arrays.toString(nodes)
                + ", racks=" + Arrays.toString(racks)
                + ", priority=" + priority
                + ", relaxLocality=" + relaxLocality
                + '}';
    }
}
