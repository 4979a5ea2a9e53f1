import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Server skeleton of program CALC of library EXAMPLE, with its application code, as the Java
 * wrapper writes it for the test's RPC server.
 */
public class CalcServer {

   private BigDecimal calcTotal;
   private String calcText;
   private Date calcNextDay;
   private short count;

   public void setCount(short p) {
	count = p;
   }

   public short getCount() {
	return count;
   }

   public BigDecimal getCalcTotal() {
	return calcTotal;
   }

   public String getCalcText() {
	return calcText;
   }

   public Date getCalcNextDay() {
	return calcNextDay;
   }

   public void calc (String operation, String name, int[] values, BigDecimal factor, double scale, float rate, byte level, boolean round, Date day, byte[] key) {

	int sum = 0;
	for (int v : values)
	    sum += v;
	calcTotal = factor.multiply(BigDecimal.valueOf(sum)).add(BigDecimal.valueOf(scale * rate * level));
	if (round)
	    calcTotal = calcTotal.setScale(0, java.math.RoundingMode.HALF_UP);
	StringBuilder hex = new StringBuilder();
	for (byte b : key)
	    hex.append(String.format("%02X", b));
	calcText = operation + " " + name + " " + hex;
	Calendar c = Calendar.getInstance();
	c.setTime(day);
	c.add(Calendar.DAY_OF_MONTH, 1);
	calcNextDay = c.getTime();
	count += values.length;
   }
}
