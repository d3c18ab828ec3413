/*
 * Stand-in for io.leonard's Base58 library, which no registry reachable here serves.
 * It holds only what the project calls: the no-argument constructor used by com.bw.test.TestBase58.
 */
package io.leonard;

public class Base58 {
}
