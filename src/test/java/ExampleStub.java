import java.util.Date;
import java.math.BigDecimal;
import com.zallador.entirex.aci.*;

/**
 * Server stub of library EXAMPLE as the Java wrapper writes it: the RPC server loads it by the
 * library's Java name and calls the method of the program's Java name.
 */
public class ExampleStub extends RPCService {

   public ExampleStub (Broker broker, String server) {
	super(broker, server, "EXAMPLE");
   }

   private CalcServer server = new CalcServer();

   private final static byte[] CALC_FORMAT ="OA1,0OAV0,0OI4,0,3ON7,2OF8,0OF4,0OI1,0OL1,0OD8,0OB2,0SN12,2SAV0,0SD8,0MI2,0.".getBytes();

   public void calc ()
	throws BrokerException {

	int i0;
	String operation = marshal.getDataA(1);
	String name = marshal.getDataAV();
	int[] values = new int[3];
	for (i0=0; i0<3; i0++) values[i0] = marshal.getDataI4();
	BigDecimal factor = marshal.getDataN(7, 2);
	double scale = marshal.getDataF8();
	float rate = marshal.getDataF4();
	byte level = marshal.getDataI1();
	boolean round = marshal.getDataL();
	Date day = marshal.getDataD(8);
	byte[] key = marshal.getDataB(2);
	if (!compression) marshal.skipData(14);
	if (!compression) marshal.skipData(2);
	if (!compression) marshal.skipData(8);
	short count = marshal.getDataI2();

	server.setCount(count);
	server.calc(operation,name,values,factor,scale,rate,level,round,day,key);
	count = server.getCount();

	buildHeader (CALC_FORMAT, "14", 0, 0, "CALC", false, 2000, false, true);

	if (!compression) marshal.addDataA(" ", 1);
	if (!compression) marshal.addDataAV("");
	if (!compression) for (i0=0; i0<3; i0++) marshal.addDataI("0", 11);
	if (!compression) marshal.addDataN(null, 7, 2);
	if (!compression) marshal.addDataF("0", 15);
	if (!compression) marshal.addDataF("0", 6);
	if (!compression) marshal.addDataI("0", 4);
	if (!compression) marshal.addDataA(" ", 1);
	if (!compression) marshal.addDataD((Date) null, 8);
	if (!compression) marshal.addDataB(null, 2);
	marshal.addDataN(server.getCalcTotal(), 12, 2);
	marshal.addDataAV(server.getCalcText());
	marshal.addDataD(server.getCalcNextDay(), 8);
	marshal.addDataI(Short.toString(count), 6);
   }
}
