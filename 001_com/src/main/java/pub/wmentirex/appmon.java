/*
 * Exposes four server services that each pass the pipeline unchanged to the matching
 * DirectRPCAdmin method, to read or set whether application monitoring is enabled and which
 * collector ID it uses, with any results written back into that same pipeline.
 */
package pub.wmentirex;

import com.zallador.entirex.wmadapter.DirectRPCAdmin;
import com.wm.data.IData;

public final class appmon
{
	// ---( internal utility methods )---

	final static appmon _instance = new appmon();

	static appmon _newInstance() { return new appmon(); }

	static appmon _cast(Object o) { return (appmon)o; }

	// ---( server methods )---




	public static void getAppMonEnabled (IData pipeline)
        {
            DirectRPCAdmin.getAppMonEnabled(pipeline);
	}


	public static void setAppMonEnabled (IData pipeline)
        {
            DirectRPCAdmin.setAppMonEnabled(pipeline);
	}


	public static void getAppMonCollectorId (IData pipeline)
        {
            DirectRPCAdmin.getAppMonCollectorId(pipeline);
	}


	public static void setAppMonCollectorId (IData pipeline)
        {
            DirectRPCAdmin.setAppMonCollectorId(pipeline);
	}

	// --- <<IS-START-SHARED>> ---
	// --- <<IS-END-SHARED>> ---
}
