/*
 * Immutable pair that toString prints as type:id; for example, type net and id 12 give net:12.
 */
package com.obletec.bplusc.util;

/**
 * 描述：一条错误记录的类别和编号
 */
public final class ErrorInfo
{
    public final String type;

    public final String id;

    public ErrorInfo(String type, String id)
    {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString()
    {
        return type + ":" + id;
    }
}
