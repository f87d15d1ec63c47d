/*
 * Carries a resource name and whether it was reported locked. Both fields are public, so code can
 * change them directly without going through the getters.
 */
package com.selnenia.oma.common.arbitration;

import com.selnenia.oma.common.collaboration.INotification;

public class ResourceNotification
    implements INotification
{

    public ResourceNotification(String resourceName, boolean locked)
    {
        m_sResourceName = resourceName;
        m_bLocked = locked;
    }

    public String getResourceName()
    {
        return m_sResourceName;
    }

    public boolean getLockedState()
    {
        return m_bLocked;
    }

    public String m_sResourceName;
    public boolean m_bLocked;
}
