/*
 * Picks labels at random from a fixed set of entries, each allowed a limited number of picks per
 * round. next draws only among entries still under their limit and bumps the winner's count. A new
 * round starts by resetting every count after 100 picks or once no entry has room left.
 */
package com.adapter.rotation;

import java.util.ArrayList;
import java.util.Random;

public class RandomRotator {
	private RotationEntry[] entries;
	private int selectCount;
	static Random random = new Random();

	public RandomRotator(RotationEntry[] entries){
		this.entries = entries;
	}

	public String next() {
		RotationEntry[] selectables = entries;
		if (selectCount >= 0 ){
			selectables = availableEntries();
		}
		
		// nextInt needs a positive bound, so at least one entry must be under its limit here.
		int index = random.nextInt(selectables.length);

		selectables[index].increment();
		selectCount ++;
		// With limits A=1 and B=2, the third pick uses up both, so all counts reset and the next
		// call can draw either again.
		if ( selectCount >= 100 || availableEntries().length == 0){
			selectCount = 0;
			resetAll();
		}
		
		return selectables[index].label;
	}

	private void resetAll(){
		for(int i=0; i<entries.length; i++){
			entries[i].reset();
		}
	}

	private RotationEntry[] availableEntries(){
		ArrayList<RotationEntry> available = new ArrayList<RotationEntry>();
		for(int i=0; i< entries.length; i++){
			if ( entries[i].count < entries[i].limit){
				available.add(entries[i]);
			}
		}
		RotationEntry[] availableArray = new RotationEntry[available.size()];
		available.toArray(availableArray);
		return availableArray;
	}
}
