package com.zallador.entirex.passticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PassTicketGeneratorTest {

	/**
	 * Stepped by hand, with the DES steps done by openssl (des-ecb, key E001193519561977, no
	 * padding) and the rest on bit strings:
	 * <pre>
	 * user ID USER01   EBCDIC E4E2C5D9F0F14040 -> R1 343DF6718352E1D3
	 * appl    CICSAPPL EBCDIC C3C9C3E2C1D7D7D3 -> R2 = R1 xor appl F7F4359342853600
	 * R3 = DES(R2) BF456F3E9E9103A4
	 * time 1700000000 = 6553F100; R4 = BF456F3E xor 6553F100 = DA169E3E
	 * round  DES(right half + BF456F3E9E91)  right+(left xor E0..1)  permuted
	 *   1    BB6D7D98261E768B                9E3E617B               4FB9457B
	 *   2    57E26974AD85707A                457B185B               928FC71C
	 *   3    B9604DAEECC17C5C                C71C2BEF               B93F509F
	 *   4    455F1CDF91DD0C59                509FFC60               A9E4C4CB
	 *   5    FACFD0E2CCC2309C                C4CB532B               C318DD2D
	 *   6    CF2EA77027D22628                DD2D0C36               642B368F
	 * 6-bit groups from bits 0, 4, ..., 28 of 642B368F: 25 16 10 44 13 26 35 61,
	 * modulo 36 over A-Z0-9: Z Q K I N 0 9 Z
	 * </pre>
	 */
	@Test
	void generatesTheTicketSteppedByHand() throws Exception {
		PassTicketGenerator generator = new PassTicketGenerator();
		assertEquals("ZQKIN09Z", generator.generate("user01", "CICSAPPL", "E001193519561977", 1700000000L));
		assertEquals(8, generator.generate("USER01", "CICSAPPL", "e001193519561977").length());
	}

	@Test
	void rejectsInvalidInput() {
		PassTicketGenerator generator = new PassTicketGenerator();
		assertThrows(PassTicketInvalidInputException.class, () -> generator.generate("", "CICSAPPL", "E001193519561977"));
		assertThrows(PassTicketInvalidInputException.class, () -> generator.generate("USER00001", "CICSAPPL", "E001193519561977"));
		assertThrows(PassTicketInvalidInputException.class, () -> generator.generate("USER01", "CICS-APL", "E001193519561977"));
		assertThrows(PassTicketInvalidInputException.class, () -> generator.generate("USER01", "CICSAPPL", "E0011935195619"));
		assertThrows(PassTicketInvalidInputException.class, () -> generator.generate("USER01", "CICSAPPL", "E00119351956197G"));
	}
}
