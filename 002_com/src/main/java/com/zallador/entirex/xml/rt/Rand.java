/*
 * Hands out sample values in a fixed rotation, not at random: each static helper steps its own
 * counter through a table, so the values repeat in the same order on every run.
 */
package com.zallador.entirex.xml.rt;

class Rand
{
  int count;
  int size;

  static String[] strings = {
    "hi",
    "hi there",
    "dummy",
    "www.sample.example/xml",
  };
  static Rand _istring = new Rand(strings.length);

  static double[] floats = {
    1.1,
    3.14159,
    1.0000000000e10, // 1e10
  };
  static Rand _ifloats = new Rand(floats.length);

  static Rand _iints = new Rand(1024);

  public Rand(int size)
  {
    this.size = size;
    count = 0;
  }

  public int next()
  {
    return (count++ % size);
  }

  public static double nextFloat()
  {
    return floats[_ifloats.next()];
  }

  public static int nextInt()
  {
    // Returns 100 through 1123, then wraps back to 100.
    return 100 + _iints.next();
  }

  public static String nextString()
  {
    return strings[_istring.next()];
  }
}
