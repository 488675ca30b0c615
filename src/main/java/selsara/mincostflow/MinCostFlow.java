package selsara.mincostflow;

import selsara.Convertor;
import selsara.Domino;
import selsara.random.DominoBruteForcePlacer;

import gui.Caller;

import java.util.Random;

/**
 * Placement converter that allocates dominoes by solving the min cost flow problem.
 * Intended for usage as a GUI background thread but can be used to solve min cost flow problem in other situations when extended.
 * Can be run independently from the GUI. Outputs are passed to the stored class reference if a callback reference is specified as a parameter.
 * Does not provide guaranties regarding thread safety, a new thread should be created with each solver initialization.
 * 
 *
 */
public abstract class MinCostFlow extends Convertor {
	private Random rGen = new Random();
	protected volatile boolean cancel;
	/**
	 * -1 means no fixed seed; the placer then uses its default constructor.
	 */
	private int seed=-1;
	
	public MinCostFlow(byte[][] inputArray, int matSize) {
		this(inputArray, matSize, null);
	}
	
	/**
	 * 
	 * @param inputArray			Placement pattern in which the allocation will be stored. 
	 * @param matSize			Dimension of the dominoes (values [m,n] where m and n are on the interval [0,matSize-1])
	 * @param callBack			Optional callback parameter to report data back to the GUI
	 */
	public MinCostFlow(byte[][] inputArray, int matSize, Caller callBack){
		super(inputArray, matSize, callBack);
	}
	
	@Override
	public boolean cancel(){
		cancel = true;
		return true;
	}
	
	@Override
	public void run() {
		//turn off cancel flag
		cancel=false;		
		
		// random initial allocation
		DominoBruteForcePlacer placer = (seed==-1) ? new DominoBruteForcePlacer() : new DominoBruteForcePlacer(seed);
		// Random outline; two adjacent cells with equal values form one domino.
		int[][] outline = placer.getPattern(encArray.length, encArray[0].length);
		
		//find area sizes + boundaries ?
		int[] sizes = getAreaSizes(outline);
		
		int colCount=0;
		for (int i=0; i<sizes.length; i++) if (sizes[i]>0) colCount++;
		
		//fill cost matrix
		int[][] costs = new int[colCount][hDom];
		int varCount=0;
		for (int i=0; i<sizes.length; i++){
			if (sizes[i]>0){
				for (int j=0; j<hDom; j++){
					// Cost is the squared distance between the domino values of the area and the
					// candidate domino; for (1,2) against (3,5), 4+9=13.
					costs[varCount][j] = (int) (Math.pow(domValues[i][0]-domValues[j][0], 2)+Math.pow(domValues[i][1]-domValues[j][1], 2));
				}
				varCount++;
			}
		}
		
		if (cancel) return;

		//solve it
		int[][] alloc = solve(sizes, costs);
		// A solver that fails hands back no allocation, and no portrait is made.
		if (cancel || alloc == null) return;
		
		// create position ID links
		int[] pos = new int[hDom];
		int p=0;
		for (int i=0; i<sizes.length;++i){
			// Maps a domino index to its row in alloc; empty areas get -1.
			if (sizes[i]>0) pos[i]=p++;
			else pos[i]=-1;
		}
		//sort areas by cost, create orderedID links so you can use that instead of ID+1;
		int[][] allocOrder = new int[colCount][hDom+1];
		for (int i=0;i<colCount;i++){
			int curMin=-1;
			int j=1;
			while (j<=hDom){
				int curMax = Integer.MAX_VALUE;
				for (int k=0; k<hDom; k++){
					// Finds the smallest cost greater than the previous level, so each distinct
					// cost is handled once.
					if (costs[i][k]<curMax && costs[i][k]>curMin) curMax = costs[i][k];
				}
				for (int k=0; k<hDom; k++){
					if (costs[i][k]==curMax) allocOrder[i][j++] = k;
				}
				curMin = curMax;
			}
		}
		
		//init ans
		//start placing dominoes bresenham
		int x = outline.length/2;
		int y = outline[0].length/2;
		int dir = 0;
		int incr = 1;
		int step = 0;
		int domIdx = -1;
		Domino[] ans = new Domino[hDom*s*s];
		for (int i=0; i<ans.length; ++i) ans[i] = new Domino();
		
		int m=0,n=0;
		int row=0;
		// Every domino covers two cells, so the loop ends after cells/2 placements.
		while (row<(outline.length*outline[0].length/2)){
			//break if you must
			if (cancel) return;
			//first iteration out of bounds
			if (x>-1 && x<outline.length && y>-1 && y<outline[0].length){
				//get domino
				if ((y!=outline[0].length-1) && outline[x][y]==outline[x][y+1]){
					ans[row].setOr(true);
					m = encArray[x][y];
					n = encArray[x][y+1];
					domIdx = Domino.getDominoIndex(m, n);
				} else if ((x!=outline.length-1) && outline[x][y]==outline[x+1][y]){
					ans[row].setOr(false);
					m = encArray[x][y];
					n = encArray[x+1][y];
					domIdx = Domino.getDominoIndex(m, n);
				}
				if (domIdx!=-1){
					//store its positions
					ans[row].setX(x);
					ans[row].setY(y);
					//in solution matrix get allocation row id for this domino
					int position = pos[domIdx];
					//and domInstance row in solution
					while (alloc[position][allocOrder[position][allocOrder[position][0]+1]]==0) allocOrder[position][0]++;
					int selDom=allocOrder[position][allocOrder[position][0]+1];
					//get next dom id, reduce its number
					if (rGen.nextBoolean()){
						int nextDom = getDomino(alloc, allocOrder, allocOrder[position][0]+1, position);
						if (nextDom!=-1) selDom = nextDom;
					}
					alloc[position][selDom]--;
					//store dominoId
					if (m>n){
						ans[row].setN(domValues[selDom][0]);
						ans[row].setM(domValues[selDom][1]);
					} else {
						ans[row].setM(domValues[selDom][0]);
						ans[row].setN(domValues[selDom][1]);
					}
					//increase index
					row++;
					domIdx=-1;
				}
			}
			switch (dir){
				case 0:
					x++;
					break;
				case 1:
					y++;
					break;
				case 2:
					x--;
					break;
				case 3:
					y--;
					break;
			}
			// Spiral legs grow by one after every two turns: 1,1,2,2,3,3 and so on.
			if (incr==++step){
				dir=(dir+1)%4;
				if (dir%2==0) incr++;
				step=0;
			}
		}
		
		if (cancel) return;
		if (this.owner!=null){
			owner.setNewSolution(ans);
		}
	}
	
	private int getDomino(int[][] alloc, int[][] allocOrder, int start, int position){
		while ((start<allocOrder[position].length-1) && alloc[position][allocOrder[position][start+1]]==0) start++;
		if (start>=allocOrder[position].length-1) return -1;
		
		// Each coin flip recurses further down the list, so costlier types are picked with
		// decreasing chance.
		if (rGen.nextBoolean()){
			
			int next = getDomino(alloc, allocOrder, start+1, position); 
			
			if (next!=-1){
				return next;
			}
		}
		
		return allocOrder[position][start + 1];
	}
	
	/**
	 * Implement this method to solve the minimum cost flow problem with the specified library and return an allocation matrix. 
	 * 
	 * @param sizes			Integer array containing the sizes of the colored areas in the preliminary allocation
	 * @param costs			Cost matrix: rows represent the supply location and columns the demand location
	 * @return int[][] 		Dominoes allocation matrix: java 2D array of the same size of the passed cost matrix. At each index the number of allocated dominoes is saved. See header for this converters details.
	 */
	protected abstract int[][] solve(int[] sizes, int[][] costs);

	/**
	 * Returns the size of the colored areas in a preliminary allocation.
	 * 
	 * @param outline		Preliminary placement outline
	 * @return				Number of dominoes in each colored area
	 */
	protected int[] getAreaSizes(int[][] outline){
		int[] size = new int[hDom];
		for (int i=0;i<outline.length; i++){
			for (int j=0; j<outline[0].length; j++){
				try{
					// Counts a domino once, at its top or left cell; its partner cell fails both
					// tests.
					if (((j<outline[0].length-1) && (outline[i][j]==outline[i][j+1]))){
						size[Domino.getDominoIndex(encArray[i][j], encArray[i][j+1])]++;
						continue;
					}
					if (((i<outline.length-1) && (outline[i][j]==outline[i+1][j]))){
						size[Domino.getDominoIndex(encArray[i][j], encArray[i+1][j])]++;
						continue;
					}
					//check if first assignment
					if (
						(j!=0 && outline[i][j]!=outline[i][j-1]) &&
						(i!=0 && outline[i][j]!=outline[i-1][j])
					){
						System.out.println("unlinked @ "+i+":"+j+" ==> "+outline[i][j]);
					}
				} catch (Exception e){ System.out.println(i+":"+j); System.exit(0);}
			}
		}
		return size;
	}
	
	/**
	 * For benchmarks only, fixes the seed of the random value generator, affects the starting placements and local maxima/minima solutions.
	 * 
	 * @param seed		Seed for the random value generator
	 */
	public void fixSeed(int seed){
		rGen.setSeed(seed);
		// Also fixes the outline placer, so runs can be repeated exactly.
		this.seed = seed;
	}
}
